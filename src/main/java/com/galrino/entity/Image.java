/*
 * Immutable record of an image id with the name and id of its bucket.
 */
package com.galrino.entity;

public class Image {
	
	private final long id;
	private final String bucketName;
	private final long bucketId;
	
	public Image(long id, String bucketName, long bucketId){
		this.id = id;
		this.bucketName = bucketName;
		this.bucketId = bucketId;
	}

	public long getId() {
		return id;
	}

	public String getBucketName() {
		return bucketName;
	}

	public long getBucketId() {
		return bucketId;
	}

}
