package com.cymeza.in.lib.model;

import java.io.Serializable;
import java.util.List;

/**
 * The About XML: the root element holds a segments element whose children are segment elements,
 * each with a title and a description (HTML, usually in CDATA). Field names are the element names,
 * so renaming them breaks parsing.
 */
public class XMLModel implements Serializable {
	private static final long serialVersionUID = -5473960813420567735L;

	private List<segment> segments;

	public class segment implements Serializable {
		private static final long serialVersionUID = 2310475196231548790L;

		private String title;

		private String description;

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}

	public List<segment> getSegments() {
		return segments;
	}
}
