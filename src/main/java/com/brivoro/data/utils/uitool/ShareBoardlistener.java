package com.brivoro.data.utils.uitool;

/** A platform was picked on the {@link ShareBoard}; {@code platform} is its name. */
public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, String platform);
}
