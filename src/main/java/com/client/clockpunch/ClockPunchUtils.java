/*
 * Prepares imported punches and tags. It decides each tag's break method and usual break length
 * from its punches, maps punches with negative tag ids onto real tags, and drops punches that
 * already exist in the database. Break decisions look only at punches whose absence reason is
 * NONE.
 */
package com.client.clockpunch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

public class ClockPunchUtils {

	/**
	 * Returns the key with the highest count, or -1 for an empty map. For example, {30:4, 45:2}
	 * gives 30. On a tie the key met first in HashMap iteration wins, and that order is
	 * unspecified.
	 */
	private static int findMaxRepeatingBreakDurationToUse(
			HashMap<Integer, Integer> histogram) {
		int maxKey = -1;
		Integer currentRepeatValue = -1;
		for (int key : histogram.keySet()) {
			Integer repeatValue = histogram.get(key);
			if (repeatValue != null) {
				if (currentRepeatValue == -1
						|| currentRepeatValue < repeatValue) {
					maxKey = key;
					currentRepeatValue = repeatValue;
				}
			}
		}
		return maxKey;
	}

	/**
	 * Returns false as soon as one tag has both automatic and manual punches, and tags handled
	 * before it keep their changes. Values are set through tags.get(currentTagName), so each map
	 * key must equal its tag's name. For example, durations 30, 30 and 45 give AUTOMATIC with 30.
	 * A tag whose punches all use the top-level value gives MANUAL with 0.
	 */
	public static boolean updateImportedTagsWithBreakDuration(
			List<ClockPunch> cPunches, HashMap<String, Tag> tags) {
		HashMap<Integer, Integer> histogram;
		Tag currentTag;
		boolean containsAutomaticBreakCPunches;
		boolean containsManualBreakCPunches;
		long currentTagId;
		String currentTagName;
		for (Entry<String, Tag> entry : tags.entrySet()) {
			histogram = new HashMap<Integer, Integer>();
			currentTag = entry.getValue();
			currentTagId = currentTag.getId();
			currentTagName = currentTag.getName();
			containsAutomaticBreakCPunches = false;
			containsManualBreakCPunches = false;

			for (ClockPunch cp : cPunches) {
				if (cp.getTagId().equals(currentTagId)
						&& cp.getAbsenceReason().equals(PTUtils.AbsenceReason.NONE)) {
					int cpBreakDur = cp.getBreakDuration();
					// The top-level marker counts as manual only on a closed punch, one whose out
					// time is positive. Every other duration is tallied and marks the tag
					// automatic.
					if (cpBreakDur == PTUtils.USE_TOP_LEVEL_BREAK_DURATION_VALUE) {
						if (cp.getPunchingOutTime() != null
								&& cp.getPunchingOutTime() > 0l) {
							containsManualBreakCPunches = true;
						}
					} else {

						if (histogram.containsKey(cpBreakDur)) {
							histogram.put(cpBreakDur,
									histogram.get(cpBreakDur) + 1);
						} else {
							histogram.put(cpBreakDur, 1);
						}
						containsAutomaticBreakCPunches = true;
					}
				}
			}
			
			if(containsAutomaticBreakCPunches && containsManualBreakCPunches) {
				return false; // cannot import!		
			} if (containsAutomaticBreakCPunches) {
				tags.get(currentTagName).setBreakMethod(PTUtils.BreakMethod.AUTOMATIC);
			} else {
				tags.get(currentTagName).setBreakMethod(PTUtils.BreakMethod.MANUAL);
				tags.get(currentTagName).setBreakDuration(0);
			}
			// Overrides the duration chosen in the branch above: the most frequent value, or 0
			// when nothing was tallied.
			if (histogram.size() > 0) {
				tags.get(currentTagName).setBreakDuration(
						findMaxRepeatingBreakDurationToUse(histogram));
			} else {
				tags.get(currentTagName).setBreakDuration(0);
			}
		}
		return true;
	}

	/**
	 * Only punches with a negative tag id change. That id is looked up in oldWrongIdsTags. When no
	 * tag is found, the punch gets PTUtils.NO_TAG_ID.
	 */
	public static void updateImportedClockPunchesWithTagIdAndBreakDuration(
			List<ClockPunch> cPunches, HashMap<Long, Tag> oldWrongIdsTags) {

		Tag correspondingTag;
		long tagBreakDuration;
		for (ClockPunch cp : cPunches) {
			Long cpTagId = cp.getTagId();
			// check if the current cp has tagId which is broken (meaning, <0)
			if (cpTagId < 0) {
				correspondingTag = oldWrongIdsTags.get(cpTagId);

				/*
				 * If a tag is mapped to the broken id, the cp takes that tag's
				 * id; otherwise it falls back to the default tag (id 1).
				 */
				if (correspondingTag != null) {
					cp.setTagId(correspondingTag.getId());

					// only punches without an absence reason are checked
					if (cp.getAbsenceReason().equals(PTUtils.AbsenceReason.NONE)) {
						tagBreakDuration = correspondingTag.getBreakDuration();

						// check if the current cp has automatic break durations
						// the same as corresponding tag
						if (cp.getBreakDuration() == tagBreakDuration) {
							cp.setBreakDuration(PTUtils.USE_TOP_LEVEL_BREAK_DURATION_VALUE);
						}
					}
				} else {
					cp.setTagId(PTUtils.NO_TAG_ID);
				}
			}
		}

	}

	/**
	 * Returns a new list and leaves the input as it was. Punches with negative tag ids are kept
	 * without a database check. Open punches are always kept, because checkIfClockPunchExists
	 * returns false for them.
	 */
	public static List<ClockPunch> removeAlreadyExistingClockPunches(
			List<ClockPunch> cPunches) {
		List<ClockPunch> cPunchesTotal = new ArrayList<ClockPunch>();
		for (ClockPunch cp : cPunches) {
			if (cp.getTagId() < 0
					|| (cp.getTagId() >= 0 && !ClockPunchDataSource
							.checkIfClockPunchExists(cp))) {
				cPunchesTotal.add(cp);
			}
		}
		return cPunchesTotal;
	}
}
