/*
 * Keeps the H5 server address in a static field; the game-URL endpoint is that address plus a
 * fixed path.
 */
package com.velvonex.h5shellsdk.utils;

public class UrlInfo {

    private static final String GET_H5GAME_URL_PATH = "/h5game/get_game_url";

    /** The H5 server's address, from the manifest's meta-data JH_H5_ADDRESS. */
    private static String h5Address;

    public static void setH5Address(String address) {
        h5Address = address;
    }

    public static String getGetH5gameUrl() {
        // If setH5Address has not run yet, the address prints as null, giving
        // null/h5game/get_game_url.
        return h5Address + GET_H5GAME_URL_PATH;
    }
}
