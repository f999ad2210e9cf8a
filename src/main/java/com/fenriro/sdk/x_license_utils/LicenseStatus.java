package com.fenriro.sdk.x_license_utils;

/**
 * The three license outcomes that isExpired can return, numbered 0 to 2.
 */
public enum LicenseStatus {

    VALID/* (0) */,

    REVOKED/* (1) */,

    TIME_BOMBED/* (2) */;

}
