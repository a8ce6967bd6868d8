/*
 * Stand-in for the Daum Adam ad SDK (net.daum.adam.publisher), which is a network service that
 * cannot be had here: the error an ad request reports.
 */
package net.daum.adam.publisher.impl;

public enum AdError {
    /** The request went through but there was no ad to give. */
    AD_DOWNLOAD_ERROR_NOAD
}
