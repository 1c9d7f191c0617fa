package com.torvonex.medicalpad.app.common;

import com.torvonex.medicalpad.app.model.BF;
import com.torvonex.medicalpad.app.model.BO;
import com.torvonex.medicalpad.app.model.BP;
import com.torvonex.medicalpad.app.model.BS;
import com.torvonex.medicalpad.app.model.ECG;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Mappings between the app's own codes (keys) and the values the server uses (values). The
 * measuring states travel as the server's "physicalstate"; a server value with no mapping reads
 * as the kind's fallback state, a local code with no mapping has no server value (null).
 */
public class NetParamsStandard {

	public static final ParamMap<Integer, Integer> bpStateMap = new ParamMap<Integer, Integer>(BP.State.OTHER)
			.put(BP.State.GET_UP_AN_HOUR, 0)
			.put(BP.State.HALF_AN_HOUR_BEFORE_BEDTIME, 1)
			.put(BP.State.SIT_UP_AFTER_LYING_DOWN, 2)
			.put(BP.State.TAKING_ANTIHYPERTENSIVE_DRUGS_WITHIN_2_HOURS, 3)
			.put(BP.State.OTHER, 4);

	public static final ParamMap<Integer, Integer> bsStateMap = new ParamMap<Integer, Integer>(BS.State.LIMOSIS)
			.put(BS.State.LIMOSIS, 0)
			.put(BS.State.POSTPRANDIAL_2H, 1);

	public static final ParamMap<Integer, Integer> boStateMap = new ParamMap<Integer, Integer>(BO.State.OTHER)
			.put(BO.State.JUST_WOKE_UP, 0)
			.put(BO.State.BEFORE_SLEEP, 1)
			.put(BO.State.AFTER_SPORT, 2)
			.put(BO.State.OTHER, 3);

	public static final ParamMap<Integer, Integer> bfStateMap = new ParamMap<Integer, Integer>(BF.State.OTHER)
			.put(BF.State.JUST_WOKE_UP, 0)
			.put(BF.State.BEFORE_SLEEP, 1)
			.put(BF.State.OTHER, 2);

	public static final ParamMap<Integer, Integer> ecgStateMap = new ParamMap<Integer, Integer>(ECG.State.OTHER)
			.put(ECG.State.AFTER_SPORT, 0)
			.put(ECG.State.OTHER, 1);

	/** Member.BloodType constant names against the server's blood type without its "型". */
	public static final ParamMap<String, String> bloodTypeMap = new ParamMap<String, String>("OTHER")
			.put("A", "A")
			.put("B", "B")
			.put("AB", "AB")
			.put("O", "O")
			.put("OTHER", "其它");

	public static class ParamMap<K, V> {
		private final Map<K, V> map = new LinkedHashMap<K, V>();
		private final K fallbackKey;

		ParamMap(K fallbackKey) {
			this.fallbackKey = fallbackKey;
		}

		ParamMap<K, V> put(K key, V value) {
			map.put(key, value);
			return this;
		}

		/** The server's value for a local code, or null when the code has none. */
		public V getValue(K key) {
			return map.get(key);
		}

		/** The local code for a server value, or the fallback when the value is unknown. */
		public K getKey(V value) {
			for (Map.Entry<K, V> entry : map.entrySet()) {
				if (entry.getValue().equals(value)) {
					return entry.getKey();
				}
			}
			return fallbackKey;
		}
	}
}
