package com.welrenex.sautils.networkTest.enums;

/** Application categories. */
public enum AppCategoryTypes {
	/** Audio category. */
	Audio,
	/** Game category. */
	Game,
	/** Image category. */
	Image,
	/** Maps category. */
	Maps,
	/** News category. */
	News,
	/** Productivity category. */
	Productivity,
	/** Social category. */
	Social,
	/** Video category. */
	Video,
	/**Not explicitly defined. */
	Undefined,
	/** Unknown.*/
	Unknown;
}
