/*
 * Dice-master season info type; it adds nothing to SeasonInfoDto.
 */
package com.renvifen.core.dicemaster.api.models;

import com.renvifen.jarcore.login.datasource.models.SeasonInfoDto;

public class DmsSeasonInfoDto extends SeasonInfoDto {
}
