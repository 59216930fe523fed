/*
 * Adds no members to User; the distinct type lets storage list and clear rivals separately.
 */
package com.renvifen.core.stats.api.models;

import com.renvifen.core.home.api.v3.User;

import java.io.Serializable;

public class RivalUser extends User implements Serializable {
}
