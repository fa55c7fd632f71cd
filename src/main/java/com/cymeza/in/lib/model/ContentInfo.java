/*
 * Carries one content row from Gson parsing through intent extras and Java serialization. Gson
 * fills each annotated field by its JSON key. The Parcel constructor and writeToParcel move all
 * fifteen fields, in the same order, from one activity to another. The nested metadata and
 * resources objects are Serializable themselves, so both paths can carry them whole.
 */
package com.cymeza.in.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One related content row (article, ELL, audio, video or download). Gson keys match the columns
 * of the relatedContent table. lastUpdated is text but must hold a decimal long, because the
 * lists are sorted with Long.valueOf. video is not in the feed; it is filled from the first video
 * resource when the content is looked up.
 */
public class ContentInfo implements Serializable, Parcelable {
	/**
	 * Keep this value unchanged: an instance serialized with a different value fails to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -3017441285493571048L;

	@SerializedName("nodeId")
	private String nodeId;

	@SerializedName("title")
	private String title;

	@SerializedName("teaser")
	private String teaser;

	@SerializedName("text")
	private String text;

	@SerializedName("lastUpdated")
	private String lastUpdated;

	@SerializedName("type")
	private String type;

	@SerializedName("url")
	private String url;

	/**
	 * The JSON key imageTitle fills a field with a different name. Renaming the field is harmless,
	 * but the annotation's key must match the feed.
	 */
	@SerializedName("imageTitle")
	private String imageEngTitle;

	@SerializedName("imageAltText")
	private String imageAltText;

	@SerializedName("image")
	private String image;

	/**
	 * The key is metaData, with a capital D, so spelling it as the field name would leave metadata
	 * null.
	 */
	@SerializedName("metaData")
	private MetadataInfo metadata;

	@SerializedName("resources")
	private ResourcesInfo resources;

	@SerializedName("version")
	private String version;

	/**
	 * This field has no annotation, so Gson still binds it to a JSON key named video if one ever
	 * appears.
	 */
	private String video;

	/**
	 * Play state of the item in the media lists; the adapters set it directly.
	 */
	public boolean isItemSelected;

	/**
	 * Gson uses this constructor, so a key missing from the JSON leaves its field null and
	 * isItemSelected false.
	 */
	public ContentInfo() {

	}

	/**
	 * Reads the fields in the order writeToParcel wrote them.
	 */
	public ContentInfo(Parcel in) {
		nodeId = in.readString();
		title = in.readString();
		teaser = in.readString();
		text = in.readString();
		lastUpdated = in.readString();
		type = in.readString();
		url = in.readString();
		imageEngTitle = in.readString();
		imageAltText = in.readString();
		image = in.readString();
		// The two nested objects go through Java serialization inside the Parcel. A null written
		// by writeSerializable reads back as null.
		metadata = (MetadataInfo) in.readSerializable();
		resources = (ResourcesInfo) in.readSerializable();
		version = in.readString();
		video = in.readString();
		// The flag travels as an int: 1 reads as true, and any other value as false.
		isItemSelected = in.readInt() == 1;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTeaser() {
		return teaser;
	}

	public void setTeaser(String teaser) {
		this.teaser = teaser;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageEngTitle() {
		return imageEngTitle;
	}

	public void setImageEngTitle(String imageEngTitle) {
		this.imageEngTitle = imageEngTitle;
	}

	public String getImageAltText() {
		return imageAltText;
	}

	public void setImageAltText(String imageAltText) {
		this.imageAltText = imageAltText;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public MetadataInfo getMetadata() {
		return metadata;
	}

	public void setMetadata(MetadataInfo metadata) {
		this.metadata = metadata;
	}

	public ResourcesInfo getResources() {
		return resources;
	}

	public void setResources(ResourcesInfo resources) {
		this.resources = resources;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public boolean isItemSelected() {
		return isItemSelected;
	}

	@Override
	public int describeContents() {
		// There are no file descriptors in the parcel, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel order must match the Parcel constructor.
		dest.writeString(nodeId);
		dest.writeString(title);
		dest.writeString(teaser);
		dest.writeString(text);
		dest.writeString(lastUpdated);
		dest.writeString(type);
		dest.writeString(url);
		dest.writeString(imageEngTitle);
		dest.writeString(imageAltText);
		dest.writeString(image);
		dest.writeSerializable(metadata);
		dest.writeSerializable(resources);
		dest.writeString(version);
		dest.writeString(video);
		// The flag is written as 1 or 0 so that the Parcel constructor's comparison with 1
		// restores it.
		dest.writeInt(isItemSelected ? 1 : 0);
	}

	/**
	 * Android finds this creator through the public static CREATOR field when it unparcels the
	 * object, for example in getParcelableExtra.
	 */
	public static final Parcelable.Creator<ContentInfo> CREATOR = new Parcelable.Creator<ContentInfo>() {
		public ContentInfo createFromParcel(Parcel in) {
			return new ContentInfo(in);
		}

		public ContentInfo[] newArray(int size) {
			return new ContentInfo[size];
		}
	};
}
