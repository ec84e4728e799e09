package com.garrirel.model;

import java.io.Serializable;

/**
 * A health article of the e-newsletter. It is Serializable because it travels as the
 * "eNewsModel" Intent extra.
 */
public class EnewsLetterModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private long articleId;
	private String name;
	private String articleDetail;
	private String articleImgUrl;
	/**
	 * The doctor who wrote the article, or 0.
	 */
	private long doctorId;

	public long getArticleId() {
		return articleId;
	}
	public void setArticleId(long articleId) {
		this.articleId = articleId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getArticleDetail() {
		return articleDetail;
	}
	public void setArticleDetail(String articleDetail) {
		this.articleDetail = articleDetail;
	}
	public String getArticleImgUrl() {
		return articleImgUrl;
	}
	public void setArticleImgUrl(String articleImgUrl) {
		this.articleImgUrl = articleImgUrl;
	}
	public long getDoctorId() {
		return doctorId;
	}
	public void setDoctorId(long doctorId) {
		this.doctorId = doctorId;
	}
}
