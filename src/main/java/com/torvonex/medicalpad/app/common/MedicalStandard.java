/*
 * Classifies health readings (blood pressure, oxygen saturation, heart rate, blood sugar, body fat
 * and weight) into the NORMAL, WARNING or ERROR codes, and maps the same bands to display colors.
 * The getSurveyReport overloads and getWeightSurveyReport take the person as an argument. The
 * heart-rate, weight and fat color methods instead read GlobalObject's current member, so that
 * member must be set before they run. The methods that return codes or colors first return
 * NOMEASURE when the reading is zero. The fat, heart-rate, oxygen and sugar tables appear once as
 * codes and once as colors, so a threshold change to one copy has to be made in the other. A
 * separate helper rebuilds a Java object from serialized bytes.
 */
package com.torvonex.medicalpad.app.common;

import android.util.Log;

import com.torvonex.medicalpad.app.model.BF;
import com.torvonex.medicalpad.app.model.BO;
import com.torvonex.medicalpad.app.model.BP;
import com.torvonex.medicalpad.app.model.BS;
import com.torvonex.medicalpad.app.model.ECG;
import com.torvonex.medicalpad.app.model.Member;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.math.BigDecimal;

public class MedicalStandard {
	/**
	 * Default heart-rate bounds for isWarning(ECG).
	 */
	public static final int DEFAULT_MAX = 120;
	public static final int DEFAULT_MIN = 50;
	
	/**
	 * Result codes of the getSurveyReport overloads and getWeightSurveyReport.
	 */
	public static final int NORMAL = 0x31;
	public static final int WARNING = 0x32;
	public static final int ERROR = 0x33;
	public static final int NOMEASURE = 0x34;

	/**
	 * Android ARGB color ints returned by the get*Color methods for the normal, warning and error
	 * bands.
	 */
	public static final int NORMAL_COLOR = 0xFF30BB00;
	public static final int WARNING_COLOR = 0xFFF5A623;
	public static final int ERROR_COLOR = 0xFFFF6D6E;

	/**
	 * 血压判断
	 */
	public static int getSurveyReport(BP bp, Member member) {
		// Either pressure at zero counts as no reading, and this is checked before any band.
		if (bp.sp == 0 || bp.dp == 0) {
			return NOMEASURE;
		}
		
		// normal
		if (bp.sp >= 90 && bp.sp < 140 && bp.dp >= 60 && bp.dp < 90) {
			
			// Normal needs both readings in range, e.g. 120/80 gives NORMAL; the warning band
			// below likewise pairs high with high (150/95) or low with low (85/55).
			return NORMAL;
		} else if (bp.sp >= 140 && bp.sp < 180 && bp.dp >= 90 && bp.dp < 110 
				|| bp.sp < 90 && bp.dp < 60) {
			return WARNING;
		} else if (bp.sp >= 180 && bp.dp >= 110) {
			return ERROR;
		} else {
			return ERROR;
		}
	}

	/**
	 * Judges each pressure on its own and lets the worst band win: 185/70 gives ERROR, 130/95
	 * WARNING and 120/80 NORMAL.
	 */
	public static int getSurveyReportNew(BP bp, Member member) {
		if (bp.sp == 0 || bp.dp == 0) {
			return NOMEASURE;
		}

		// Either reading alone reaching this band is enough. Testing it first matters because
		// 185/95 would also match the WARNING test through its diastolic value.
		if (bp.sp >= 180 || bp.dp >= 110) {
			return ERROR;
		} 

		if (bp.sp >= 140 && bp.sp < 180 || bp.sp < 90 
				|| bp.dp < 60 || bp.dp >= 90 && bp.dp < 110) {
			return WARNING;
		}

		return NORMAL;
	}
	
	/**
	 * 血氧80%报警
	 */
	public static int getSurveyReport(BO bo, Member member) {
		// bo is a fraction, not a percentage: 0.96 gives NORMAL, 0.85 WARNING and 0.75 ERROR, and
		// anything above 0.99 is also WARNING.
		if (bo.bo == 0) {
			return NOMEASURE;
		}
		
		// Thresholds are written as n / 100f so they compare against the fraction stored in bo.
		if (bo.bo >= 94 / 100f && bo.bo <= 99 / 100f) {
			// normal
			return NORMAL;
		} else if (bo.bo >= 80 / 100f && bo.bo < 94 / 100f || bo.bo > 99 / 100f) {
			return WARNING;
		} else if (bo.bo < 80 / 100f) {
			return ERROR;
		} else {
			return NORMAL;
		}
	}

	/**
	 * 心率判断
	 */
	public static int getSurveyReport(ECG ecg, Member member) {
		if (ecg.hr == 0) {
			return NOMEASURE;
		}
		// Age picks the band, all inclusive: up to 3 years normal is 100–140 bpm, 4–50 is 60–100,
		// over 50 is 50–80. Outside the band gives WARNING, so 90 bpm is NORMAL at age 40 but
		// WARNING at 60.
		int ages = member.age;
		if (ecg.hr == 0) {
			return ERROR;
		} else if (ages <= 3) {  //幼儿
			if (ecg.hr >= 100 && ecg.hr <= 140) {
				// normal
				return NORMAL;
			} else {
				return WARNING;
			}
		} else if (ages > 3 && ages <= 50) {  //成人
			if (ecg.hr >= 60 && ecg.hr <= 100) {
				// normal
				return NORMAL;
			} else {
				return WARNING;
			}
		} else {  //老人
			if (ecg.hr >= 50 && ecg.hr <= 80) {
				// normal
				return NORMAL;
			} else {
				return WARNING;
			}
		}
	}

	/**
	 * 血糖上下限报警
	 */
	public static int getSurveyReport(BS bs, Member member) {
		// A null state is replaced with a fresh BS.State before the zero check, so callers see a
		// non-null state after this call even for zero readings.
		if (bs.state == null) {
			bs.state = new BS.State();
		}
		boolean isEmpty = bs.isEmpty;
		float value = bs.bs;
		if (bs.bs == 0) {
			return NOMEASURE;
		}
		
		// isEmpty selects the tighter table: normal 3.61–6.11, warning below 3.61 or above 6.11 up
		// to 7.0, error above 7.0. Otherwise normal is 3.9–7.8, warning below 3.9 or above 7.8 up
		// to 11.1, and error above 11.1. A reading of 8.0 is ERROR with isEmpty set and WARNING
		// without.
		if (isEmpty) {
			if (value < 3.61f || value > 6.11 && value <= 7.0f) {
				// warning
				return WARNING;
			} else if (value > 7.0f) {
				// error
				return ERROR;
			} else {
				// normal
				return NORMAL;
			}
		} else {
			if (value < 3.9f || value > 7.8 && value <= 11.1) {
				// warning
				return WARNING;
			} else if (value > 11.1f) {
				// error
				return ERROR;
			} else {
				// normal
				return NORMAL;
			}
		}
		
	}

	/**
	 * 人体脂肪判断
	 */
	public static int getSurveyReport(BF bf, Member member) {
		int ages = member.age;
		float value = bf.fat;
		int sex = member.sex;
		if (bf.fat == 0) {
			return NOMEASURE;
		}
		
		// Sex 0 uses the first table and any other value the second. Within each, the age bands
		// are up to 30, 31–55, 56–60, 61–65, 66–70 and over 70. Each band has a NORMAL range
		// flanked by WARNING ranges, and anything outside both is ERROR.
		if (sex == 0) {
			if (ages <= 30) {
				// Fat is a fraction: with sex 0 and age 25, 0.18 is NORMAL, 0.10 or 0.23 is
				// WARNING, and 0.04 or 0.30 is ERROR.
				if (value >= 0.14f && value <= 0.2f) {
					// normal
					return NORMAL;
				} else if (value >= 0.05f && value < 0.14f || value > 0.2f && value <= 0.25f) {
					return WARNING;
				} else {
					return ERROR;
				}
			} else if (ages > 30 && ages <= 55) {
				if (value >= 0.17f && value <= 0.23f) {
					// normal
					return NORMAL;
				} else if (value >= 0.05f && value < 0.17f || value > 0.23f && value <= 0.25f) {
					return WARNING;
				} else {
					return ERROR;
				}
			} else if (ages > 55 && ages <= 60) {
				if (value >= 0.19f && value <= 0.25f) {
					// normal
					return NORMAL;
				} else if (value >= 0.07f && value < 0.19f || value > 0.25f && value <= 0.27f) {
					return WARNING;
				} else {
					return ERROR;
				}
			} else if (ages > 60 && ages <= 65) {
				if (value >= 0.21f && value <= 0.27f) {
					// normal
					return NORMAL;
				} else if (value >= 0.09f && value < 0.21f || value > 0.27f && value <= 0.29f) {
					return WARNING;
				} else {
					return ERROR;
				}
			} else if (ages > 65 && ages <= 70) {
				if (value >= 0.23f && value <= 0.29f) {
					// normal
					return NORMAL;
				} else if (value >= 0.11f && value < 0.23f || value > 0.29f && value <= 0.31f) {
					return WARNING;
				} else {
					return ERROR;
				}
			} else {
				if (value >= 0.25f && value <= 0.31f) {
					// normal
					return NORMAL;
				} else if (value >= 0.13f && value < 0.25f || value > 0.31f && value <= 0.33f) {
					return WARNING;
				} else {
					return ERROR;
				}
			}
		} else {
			// This table sits higher: at age 25, 0.20 is NORMAL, 0.15 or 0.28 is WARNING, and 0.10
			// or 0.31 is ERROR.
			if (ages <= 30) {
				if (value >= 0.17f && value <= 0.24f) {
					// normal
					return NORMAL;
				} else if (value >= 0.13f && value < 0.17f || value > 0.24f && value <= 0.30f) {
					return WARNING;
				} else {
					return ERROR;
				}
			} else if (ages > 30 && ages <= 55) {
				if (value >= 0.20f && value <= 0.27f) {
					// normal
					return NORMAL;
				} else if (value >= 0.13f && value < 0.20f || value > 0.27f && value <= 0.30f) {
					return WARNING;
				} else {
					return ERROR;
				}
			} else if (ages > 55 && ages <= 60) {
				if (value >= 0.22f && value <= 0.29f) {
					// normal
					return NORMAL;
				} else if (value >= 0.15f && value < 0.22f || value > 0.29f && value <= 0.32f) {
					return WARNING;
				} else {
					return ERROR;
				}
			} else if (ages > 60 && ages <= 65) {
				if (value >= 0.24f && value <= 0.31f) {
					// normal
					return NORMAL;
				} else if (value >= 0.17f && value < 0.24f || value > 0.31f && value <= 0.34f) {
					return WARNING;
				} else {
					return ERROR;
				}
			} else if (ages > 65 && ages <= 70) {
				if (value >= 0.26f && value <= 0.33f) {
					// normal
					return NORMAL;
				} else if (value >= 0.19f && value < 0.26f || value > 0.33f && value <= 0.36f) {
					return WARNING;
				} else {
					return ERROR;
				}
			} else {
				if (value >= 0.28f && value <= 0.35f) {
					// normal
					return NORMAL;
				} else if (value >= 0.21f && value < 0.28f || value > 0.35f && value <= 0.38f) {
					return WARNING;
				} else {
					return ERROR;
				}
			}
		}
	}

	/**
	 * 标准体重判断
	 */
	public static int getWeightSurveyReport(BF bf, Member member) {
		float weight = bf.weight;
		int stature = member.height;
		int sex = member.sex;
		if (bf.weight == 0) {
			return NOMEASURE;
		}
		// The standard weight comes from height: sex 0 uses (height − 80) × 0.7, others (height −
		// 70) × 0.6. For sex 0 and height 170 that is 63, so NORMAL is 56.7–69.3, WARNING is
		// 50.4–56.7 or 69.3–75.6, and ERROR lies beyond either end.
		double value;
		if (sex == 0) {
			value = (stature - 80) * 0.7f;
		} else {
			value = (stature - 70) * 0.6f;
		}
		
		// The ERROR test runs first, so the WARNING test only sees weights within 80–120% of the
		// standard.
		if (weight < value * 0.8
				|| weight > value * 1.2) {
			// error
			return ERROR;
		} else if (weight < value * 0.9 
				|| weight > value * 1.1 && weight <= value * 1.2) {
			// warning
			return WARNING;
		} else {
			// normal
			return NORMAL;
		}
	}

	public static boolean isWarning(ECG ecg) {
		return isWarning(ecg, DEFAULT_MIN, DEFAULT_MAX);
	}
	/**
	 * Both bounds are inclusive: with the defaults, 120 bpm is not a warning and 121 is.
	 */
	public static boolean isWarning(ECG ecg, int min, int max) {
		if (ecg.hr > max || ecg.hr < min) {
			return true;
		} 
		return false;
	}
	

	public static boolean isWarning(BO bo) {
		// Warns at or below 0.85, a cut-off separate from the 0.80 and 0.94 edges used in
		// getSurveyReport(BO).
		if (bo.bo <= 0.85f) {
			return true;
		}
		return false;
	}

	public static int getBSColor(BS bs) {
		if (bs.state == null) {
			bs.state = new BS.State();
		}
		boolean isEmpty = bs.isEmpty;
		// The reading is cut, not rounded, to one decimal through its string form before any test.
		// So 6.15 becomes 6.1 and, with isEmpty set, lands in the normal band.
		float value = new BigDecimal(String.valueOf(bs.bs)).setScale(1, BigDecimal.ROUND_DOWN).floatValue();
		if (value == 0) {
			return NOMEASURE;
		}
		
		if (isEmpty) {
			if (value < 3.61f || value >= 6.11 && value <= 7.0f) {
				// warning
				return WARNING_COLOR;
			} else if (value > 7.0f) {
				// error
				return ERROR_COLOR;
			} else {
				// normal
				return NORMAL_COLOR;
			}
		} else {
			if (value < 3.9f || value > 7.8 && value <= 11.1) {
				// warning
				return WARNING_COLOR;
			} else if (value > 11.1f) {
				// error
				return ERROR_COLOR;
			} else {
				// normal
				return NORMAL_COLOR;
			}
		}
	}

	public static int getHRColor(ECG ecg) {
		// Reads the current member from GlobalObject instead of taking one as an argument, so it
		// must be set before this is called; the bands match getSurveyReport(ECG).
		Member member = GlobalObject.getInstance().currentMember;
		if (ecg.hr == 0) {
			return NOMEASURE;
		}
		int ages = member.age;
		if (ecg.hr == 0) {
			return ERROR_COLOR;
		} else if (ages <= 3) {  //幼儿
			if (ecg.hr >= 100 && ecg.hr <= 140) {
				// normal
				return NORMAL_COLOR;
			} else {
				return WARNING_COLOR;
			}
		} else if (ages > 3 && ages <= 50) {  //成人
			if (ecg.hr >= 60 && ecg.hr <= 100) {
				// normal
				return NORMAL_COLOR;
			} else {
				return WARNING_COLOR;
			}
		} else {  //老人
			if (ecg.hr >= 50 && ecg.hr <= 80) {
				// normal
				return NORMAL_COLOR;
			} else {
				return WARNING_COLOR;
			}
		}
	}

	/**
	 * 血氧颜色
	 */
	public static int getBOColor(BO bo) {
		// Same bands as getSurveyReport(BO), returned as colors.
		if (bo.bo == 0) {
			return NOMEASURE;
		}
		if (bo.bo >= 94 / 100f && bo.bo <= 99 / 100f) {
			// normal
			return NORMAL_COLOR;
		} else if (bo.bo >= 80 / 100f && bo.bo < 94 / 100f || bo.bo > 99 / 100f) {
			return WARNING_COLOR;
		} else if (bo.bo < 80 / 100f) {
			return ERROR_COLOR;
		} else {
			return NORMAL_COLOR;
		}
	}

	/**
	 * 体重颜色
	 */
	public static int getWeightColor(float weight) {
		Member member = GlobalObject.getInstance().currentMember;
		// Height is scaled by 1/100 before squaring into a body-mass index. The member is read
		// before the zero check, so one must be set even for a zero weight.
		float stature = member.height / 100f;
		if (weight == 0) {
			return NOMEASURE;
		}
		float value = weight / (stature * stature);
		
		
		// Height 170 with weight 65 gives about 22.5, which is NORMAL (18.5 to under 24). Weight
		// 80 gives about 27.7, which is WARNING (24–28). Above 28 is ERROR and below 18.5 is
		// WARNING.
		if (value < 18.5f || value >= 24 && value <= 28) {
			// warning
			return WARNING_COLOR;
		} else if (value >= 18.5f && value < 24) {
			// normal
			return NORMAL_COLOR;
		} else if (value > 28) {
			// error
			return ERROR_COLOR;
		} else {
			return NORMAL_COLOR;
		}
	}

	/**
	 * 身体脂肪颜色
	 */
	public static int getBFColor(float fat) {
		// Same tables as getSurveyReport(BF), but with the member taken from GlobalObject and
		// colors as results; keep both in step when thresholds change.
		Member member = GlobalObject.getInstance().currentMember;
		int ages = member.age;
		float value = fat;
		int sex = member.sex;
		if (fat == 0) {
			return NOMEASURE;
		}
		if (sex == 0) {
			if (ages <= 30) {
				if (value >= 0.14f && value <= 0.2f) {
					// normal
					return NORMAL_COLOR;
				} else if (value >= 0.05f && value < 0.14f || value > 0.2f && value <= 0.25f) {
					return WARNING_COLOR;
				} else {
					return ERROR_COLOR;
				}
			} else if (ages > 30 && ages <= 55) {
				if (value >= 0.17f && value <= 0.23f) {
					// normal
					return NORMAL_COLOR;
				} else if (value >= 0.05f && value < 0.17f || value > 0.23f && value <= 0.25f) {
					return WARNING_COLOR;
				} else {
					return ERROR_COLOR;
				}
			} else if (ages > 55 && ages <= 60) {
				if (value >= 0.19f && value <= 0.25f) {
					// normal
					return NORMAL_COLOR;
				} else if (value >= 0.07f && value < 0.19f || value > 0.25f && value <= 0.27f) {
					return WARNING_COLOR;
				} else {
					return ERROR_COLOR;
				}
			} else if (ages > 60 && ages <= 65) {
				if (value >= 0.21f && value <= 0.27f) {
					// normal
					return NORMAL_COLOR;
				} else if (value >= 0.09f && value < 0.21f || value > 0.27f && value <= 0.29f) {
					return WARNING_COLOR;
				} else {
					return ERROR_COLOR;
				}
			} else if (ages > 65 && ages <= 70) {
				if (value >= 0.23f && value <= 0.29f) {
					// normal
					return NORMAL_COLOR;
				} else if (value >= 0.11f && value < 0.23f || value > 0.29f && value <= 0.31f) {
					return WARNING_COLOR;
				} else {
					return ERROR_COLOR;
				}
			} else {
				if (value >= 0.25f && value <= 0.31f) {
					// normal
					return NORMAL_COLOR;
				} else if (value >= 0.13f && value < 0.25f || value > 0.31f && value <= 0.33f) {
					return WARNING_COLOR;
				} else {
					return ERROR_COLOR;
				}
			}
		} else {
			if (ages <= 30) {
				if (value >= 0.17f && value <= 0.24f) {
					// normal
					return NORMAL_COLOR;
				} else if (value >= 0.13f && value < 0.17f || value > 0.24f && value <= 0.30f) {
					return WARNING_COLOR;
				} else {
					return ERROR_COLOR;
				}
			} else if (ages > 30 && ages <= 55) {
				if (value >= 0.20f && value <= 0.27f) {
					// normal
					return NORMAL_COLOR;
				} else if (value >= 0.13f && value < 0.20f || value > 0.27f && value <= 0.30f) {
					return WARNING_COLOR;
				} else {
					return ERROR_COLOR;
				}
			} else if (ages > 55 && ages <= 60) {
				if (value >= 0.22f && value <= 0.29f) {
					// normal
					return NORMAL_COLOR;
				} else if (value >= 0.15f && value < 0.22f || value > 0.29f && value <= 0.32f) {
					return WARNING_COLOR;
				} else {
					return ERROR_COLOR;
				}
			} else if (ages > 60 && ages <= 65) {
				if (value >= 0.24f && value <= 0.31f) {
					// normal
					return NORMAL_COLOR;
				} else if (value >= 0.17f && value < 0.24f || value > 0.31f && value <= 0.34f) {
					return WARNING_COLOR;
				} else {
					return ERROR_COLOR;
				}
			} else if (ages > 65 && ages <= 70) {
				if (value >= 0.26f && value <= 0.33f) {
					// normal
					return NORMAL_COLOR;
				} else if (value >= 0.19f && value < 0.26f || value > 0.33f && value <= 0.36f) {
					return WARNING_COLOR;
				} else {
					return ERROR_COLOR;
				}
			} else {
				if (value >= 0.28f && value <= 0.35f) {
					// normal
					return NORMAL_COLOR;
				} else if (value >= 0.21f && value < 0.28f || value > 0.35f && value <= 0.38f) {
					return WARNING_COLOR;
				} else {
					return ERROR_COLOR;
				}
			}
		}
	}

	/**
	 * 血压颜色
	 */
	public static int getBPColor(BP bp) {
		// Same rules and test order as getSurveyReportNew, returning colors.
		if (bp.sp == 0 || bp.dp == 0) {
			return NOMEASURE;
		}
		
		if (bp.sp >= 180 || bp.dp >= 110) {
			return ERROR_COLOR;
		} else if (bp.sp >= 140 && bp.sp < 180 || bp.sp < 90 
				|| bp.dp < 60 || bp.dp >= 90 && bp.dp < 110) {
			return WARNING_COLOR;
		} else {
			return NORMAL_COLOR;
		}
	}

	/**
	 * 舒张压颜色
	 */
	public static int getDPColor(BP bp) {
		// Diastolic alone: 110 and above is ERROR, 60–89 is NORMAL, and anything else (below 60 or
		// 90–109) is WARNING.
		if (bp.dp == 0) {
			return NOMEASURE;
		}
		
		if (bp.dp >= 110) {
			return ERROR_COLOR;
		} else if (bp.dp >= 60 && bp.dp < 90 || bp.dp >= 110) {
			return NORMAL_COLOR;
		} else {
			return WARNING_COLOR;
		}
	}

	/**
	 * 收缩压颜色
	 */
	public static int getSPColor(BP bp) {
		// Systolic alone: 180 and above is ERROR, 140–179 or below 90 is WARNING, and 90–139 is
		// NORMAL.
		if (bp.sp == 0) {
			return NOMEASURE;
		}
		
		if (bp.sp >= 180) {
			return ERROR_COLOR;
		} else if (bp.sp >= 140 && bp.sp < 180 || bp.sp < 90) {
			return WARNING_COLOR;
		} else {
			return NORMAL_COLOR;
		}
	}
	
	/**
	 * Reads one serialized object from the bytes; any exception is printed and swallowed, leaving
	 * null as the result.
	 */
	public static Object Bytes2Object(byte[] raw) {
		ByteArrayInputStream bais = new ByteArrayInputStream(raw);
		Object obj = null;
		Log.d("Object", "size = " + raw.length);
		try {
			Log.d("Object", "read blob");
			ObjectInputStream ois = new ObjectInputStream(bais);
			obj = ois.readObject();
			Log.d("Object", "get obj");
			bais.close();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (obj == null) {
			Log.d("Object", "obj == null");
		} else {
			Log.d("Object", "obj != null");
		}
		return obj;
	}
}
