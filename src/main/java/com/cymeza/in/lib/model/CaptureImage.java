/*
 * Describes one capturable image: its name, an overlay name, the number tied to unlocking it and
 * whether it is enabled, filled by Gson from the capitalized JSON keys. It travels between
 * components as a Parcelable, with writeToParcel and the Parcel constructor sharing one field
 * order: imageName, imageOverlayName, isEnable, unlockNumber. Changing that order on one side
 * alone makes the values read back into the wrong fields.
 */
package com.cymeza.in.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CaptureImage implements Serializable, Parcelable {
	private static final long serialVersionUID = 6338232964500900719L;

	@SerializedName("ImageName")
	private String imageName;

	@SerializedName("ImageOverlayName")
	private String imageOverlayName;

	@SerializedName("UnlockQuestionNumber")
	private int unlockNumber;

	@SerializedName("IsEnable")
	private boolean isEnable;

	/**
	 * The thumbnailName argument is stored as imageName, which Gson maps to the ImageName key.
	 */
	public CaptureImage(String thumbnailName, String overlayName,
			int unlockNumber, boolean isEnable) {
		this.imageName = thumbnailName;
		this.imageOverlayName = overlayName;
		this.unlockNumber = unlockNumber;
		this.isEnable = isEnable;
	}

	public CaptureImage(Parcel in) {
		// Reads the fields in the order writeToParcel writes them.
		imageName = in.readString();
		imageOverlayName = in.readString();
		// isEnable was written with writeValue as a boxed Boolean behind a type tag, so it is read
		// with readValue, cast, and unboxed.
		isEnable = (Boolean) in.readValue(Boolean.class.getClassLoader());
		unlockNumber = in.readInt();
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImageOverlayName() {
		return imageOverlayName;
	}

	public void setImageOverlayName(String imageOverlayName) {
		this.imageOverlayName = imageOverlayName;
	}

	public int getUnlockNumber() {
		return unlockNumber;
	}

	public void setUnlockNumber(int unlockNumber) {
		this.unlockNumber = unlockNumber;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageName);
		dest.writeString(imageOverlayName);
		// The boolean is autoboxed to Boolean here; the Parcel constructor must keep reading it
		// with readValue to consume the type tag.
		dest.writeValue(isEnable);
		dest.writeInt(unlockNumber);
	}

	/**
	 * Required by Android to rebuild instances from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<CaptureImage> CREATOR = new Parcelable.Creator<CaptureImage>() {
		public CaptureImage createFromParcel(Parcel in) {
			return new CaptureImage(in);
		}

		public CaptureImage[] newArray(int size) {
			return new CaptureImage[size];
		}
	};
}
