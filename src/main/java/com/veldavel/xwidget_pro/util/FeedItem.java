/*
 * Holds one parsed feed entry as strings. FeedParser fills it through the setters, and PagedList
 * and the comparators read it through the getters. Most setters trim surrounding whitespace and
 * keep null as null, but setTitle and setAuthor store their argument unchanged.
 */
package com.veldavel.xwidget_pro.util;

public class FeedItem {

	private String title = null;
	private String link = null;
	private String image = null;
	private String author = null;
	private String pubDate = null;
	private String description = null;
	private String category = null;
	private String preview = null;
	private String updated = null;
	private String rating = null;
	private String size = null;
	/**
	 * Starts as "0" rather than null, so an entry without a downloads element still carries a
	 * number string; setDownloads(null) replaces it with null.
	 */
	private String downloads = "0";

	public String getPreview() {
		return preview;
	}

	public void setPreview(String s) {
		preview = s != null ? s.trim() : s;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String s) {
		updated = s != null ? s.trim() : s;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String s) {
		rating = s != null ? s.trim() : s;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String s) {
		size = s != null ? s.trim() : s;
	}

	public String getDownloads() {
		return downloads;
	}

	public void setDownloads(String s) {
		downloads = s != null ? s.trim() : s;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// Stored untrimmed, so leading whitespace from the feed stays in the title and can change
		// TitleComparator order.
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link == null ? null : link.trim();
	}

	public String getImage() {
		return image;
	}

	public void setImage(String s) {
		image = s != null ? s.trim() : s;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String s) {
		// DateDescComparator parses this value, so sorting by date needs it to begin in the
		// yyyy-MM-dd pattern; otherwise the pair compares as equal.
		pubDate = s != null ? s.trim() : s;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description != null ? description.trim()
				: description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String s) {
		category = s != null ? s.trim() : s;
	}
}
