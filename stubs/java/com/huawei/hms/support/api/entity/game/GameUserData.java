// Stand-in for HMS's signed-in player, as HMSAgent.Game.login answers it (see HMSAgent).
package com.huawei.hms.support.api.entity.game;

/**
 * Fields are fixed by the constructor, with no setters, in this stub, unlike HMS's GameUserData,
 * which has a setter for each field.
 */
public class GameUserData {
    private String displayName;
    private String playerId;
    private int isAuth;
    private int playerLevel;
    private String ts;
    private String gameAuthSign;

    public GameUserData(String displayName, String playerId, int isAuth, int playerLevel, String ts, String gameAuthSign) {
        this.displayName = displayName;
        this.playerId = playerId;
        this.isAuth = isAuth;
        this.playerLevel = playerLevel;
        this.ts = ts;
        this.gameAuthSign = gameAuthSign;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public int getIsAuth() {
        return isAuth;
    }

    public int getPlayerLevel() {
        return playerLevel;
    }

    public String getTs() {
        return ts;
    }

    public String getGameAuthSign() {
        return gameAuthSign;
    }
}
