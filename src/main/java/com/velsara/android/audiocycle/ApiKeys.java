package com.velsara.android.audiocycle;

/**
 * Keys and tunables shared by the player, the image helpers and the online video search.
 * The key values are placeholders; a release build puts its own here.
 */
public final class ApiKeys {

    /** Album art blur radius; the expanded player raises it. RenderScript accepts up to 25. */
    public static float blurRadius = 16f;

    /** Video search id, also the remote config default for "youtube_id". */
    public static String youtubeId = "youtube-id-placeholder";

    /** Key sent with the online video search. */
    public static String YOUTUBE_KEY = "youtube-key-placeholder";

    private ApiKeys() {
    }
}
