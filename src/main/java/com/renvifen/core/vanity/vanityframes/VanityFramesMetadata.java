package com.renvifen.core.vanity.vanityframes;

/**
 * Metadata for Vanity Items originating from Vanity Frames
 */
public class VanityFramesMetadata
{
    private String frameName;
    /**
     * When a frame is first seen, every lower level with the same frame name is marked seen too.
     */
    private int frameLevel;

    public String getFrameName()
    {
        return frameName;
    }

    public int getFrameLevel()
    {
        return frameLevel;
    }
}
