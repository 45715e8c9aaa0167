/*
 * Mutable bag that joins an upload grant with details of the message being uploaded. The grant
 * fields and the message fields are set independently through setters, and nothing here checks
 * that they belong together or are complete. Any field may stay null until a caller sets it.
 */
package com.ixnelin.moment.entity;

/**
 * The upload grant of "ali/token" (endpoint, bucket, public url, STS keys); the sender also keeps on it
 * the message it uploads for (uid, mid, verify, contentType, remark, path, resourceUrl).
 */
public class OssToken {

    /**
     * The first seven fields describe the storage grant: where to upload, into which bucket, the
     * public address prefix, and temporary credentials.
     */
    private String endpoint;
    private String bucketName;
    private String url;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    /**
     * Kept as text; this class never parses it or compares it with the current time, so any expiry
     * check is up to the caller.
     */
    private String expiration;
    /**
     * From here on, fields describe the message the upload belongs to, not the grant.
     */
    private String uid;
    private String type;
    /**
     * type and contentType are two separate strings; setting one does not change the other.
     */
    private String contentType;
    private String mid;
    private String remark;
    private String verify;
    private String path;
    /**
     * Set separately from path; nothing here builds it from url and path.
     */
    private String resourceUrl;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

}
