// Stand-in for DanmakuFlameMaster's SpannedCacheStuffer (draws spanned comment text).
package master.flame.danmaku.danmaku.model.android;

public class SpannedCacheStuffer extends BaseCacheStuffer {
}
