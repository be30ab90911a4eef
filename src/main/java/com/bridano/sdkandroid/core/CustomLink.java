package com.bridano.sdkandroid.core;

import java.io.Serializable;

/**
 * A custom activity of a campaign; kept with the campaign, read by nothing yet.
 */
public class CustomLink implements Serializable {
}
