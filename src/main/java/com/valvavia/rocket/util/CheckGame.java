/*
 * Plain holder that pairs a game id with an installed flag; after the no-arg constructor gameId is
 * null and install is false.
 */
package com.valvavia.rocket.util;

public class CheckGame {
    private Integer gameId;
    private boolean install = false;

    public CheckGame() {

    }

    public CheckGame(Integer gameId, boolean install) {
        this.gameId = gameId;
        this.install = install;
    }

    public Integer getGameId() {
        return gameId;
    }

    public void setGameId(Integer gameId) {
        this.gameId = gameId;
    }

    public boolean isInstall() {
        return install;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }
}
