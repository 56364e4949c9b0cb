// Stand-in for the absent host application: date numbers: days since 1899-12-30 local time, as in spreadsheets.
package com.subx.general.core.iapi.math;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

public final class SubxDateTime {

	private static final LocalDateTime cEpoch = LocalDateTime.of(1899, 12, 30, 0, 0);
	private static final double cDayMillis = 86400000d;

	public static long convertSytalinDateToMillis(double date) {
		return cEpoch.plus(Duration.ofMillis(Math.round(date * cDayMillis))).atZone(ZoneId.systemDefault()).toInstant()
				.toEpochMilli();
	}

	public static double convertMillisToSytalinDate(long millis) {
		LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
		return Duration.between(cEpoch, time).toMillis() / cDayMillis;
	}

}
