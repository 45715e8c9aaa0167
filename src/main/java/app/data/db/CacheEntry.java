/*
 * Plain mutable holder for one cached text payload, keyed by a nullable boxed id and stamped with
 * a long timestamp; every field is public and is also exposed through getters and setters.
 */
package app.data.db;

public class CacheEntry {

    public Long cacheId;

    public long timestamp;


    public String  content;

    public CacheEntry(Long cacheId, long timestamp, String content) {
        this.cacheId = cacheId;
        this.timestamp = timestamp;
        this.content = content;
    }

    /**
     * The no-argument constructor leaves cacheId and content null and timestamp at 0.
     */
    public CacheEntry() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Long getCacheId() {
        return cacheId;
    }

    public String getContent() {
        return content;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCacheId(Long cacheId) {
        this.cacheId = cacheId;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
