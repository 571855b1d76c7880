package cn.jpush.android.api;

/**
 * Stand-in for the JPush SDK's alias callback: the app passes only null, so it has no members.
 */
public interface TagAliasCallback {
}
