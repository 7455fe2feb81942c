// Stand-in for the maker's common SDK config, which no registry serves: it holds the game id that
// the SDK's config would give, a stand-in one until setGameId gives another.
package com.ijunhai.sdk.common.util;

public class SdkInfo {

    private static final SdkInfo INSTANCE = new SdkInfo();

    private String gameId = "stub_game";

    public static SdkInfo getInstance() {
        return INSTANCE;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }
}
