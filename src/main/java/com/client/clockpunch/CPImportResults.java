/*
 * Carries the outcome of one import between steps: either a failure reason alone, or the imported
 * punches, the tags to create keyed by string, and whether a partial clock punch was found. Later
 * steps add the saved tags keyed by id, the saved punch ids, the counts and the period bounds
 * through setters. Until those setters run, the fields keep their defaults.
 */
package com.client.clockpunch;

import java.util.HashMap;
import java.util.List;

public class CPImportResults {
        private List<ClockPunch> mImportedCPs;
        private HashMap<String, Tag> mNewTagsForCreationHM;
        private HashMap<Long, Tag> mNewSavedTagsHM;
        private List<Long> mSavedCPsIds;
        /**
         * Counts start at 0 and change only through their setters.
         */
        private int mNumOfExistingClockPunches = 0;
        private int mNumOfOriginalImportedClockPunches = 0;
        private int mNumOfNewSavedClockPunches = 0;
        private boolean mIsPartialClockPunchFound = false;
        /**
         * Null unless set by the failure constructor or by setFailedReason; the success
         * constructor leaves it null.
         */
        private String mFailedReason = null;
        /**
         * Both bounds stay null until their setters run. The setters take a primitive long, so a
         * bound cannot be set back to null once set.
         */
        private Long mPeriodStartMillis = null;
        private Long mPeriodEndMillis = null;

        /**
         * Failure form: every other field keeps its default, so the list and map getters return
         * null.
         */
        public CPImportResults(String failedReason){
            mFailedReason = failedReason;
        }
        public CPImportResults(List<ClockPunch> importedCPs, HashMap<String, Tag> newTagsForCreationHM , boolean isPartialClockPunchFound){
            mImportedCPs = importedCPs;
            mNewTagsForCreationHM = newTagsForCreationHM;
            mIsPartialClockPunchFound = isPartialClockPunchFound;
        }

        public List<ClockPunch> getImportedCPs(){
            return mImportedCPs;
        }

        public HashMap<String, Tag> getNewTagsForCreationHM(){
            return mNewTagsForCreationHM;
        }

        public void setNewSavedTagsHM(HashMap<Long, Tag> newSavedTagsHM){
            mNewSavedTagsHM = newSavedTagsHM;
        }
        public HashMap<Long, Tag> getNewSavedTagsHM(){
            return mNewSavedTagsHM;
        }

        public void setSavedCPsIds(List<Long> savedCPsIds){
            mSavedCPsIds = savedCPsIds;
        }

        public List<Long> getSavedCPsIds(){
            return mSavedCPsIds;
        }

        public void setNumOfExistingClockPunches(int num){
            mNumOfExistingClockPunches = num;
        }
        public int getNumOfExistingClockPunches(){
            return mNumOfExistingClockPunches;
        }

        public boolean getIsPartialClockPunchFound(){
            return mIsPartialClockPunchFound;
        }

        public void setFailedReason(String failedReason){
            mFailedReason = failedReason;
        }

        public String getFailedReason(){
            return mFailedReason;
        }

        public void setNumOfNewSavedClockPunches(int num){
            mNumOfNewSavedClockPunches = num;
        }

        public int getNumOfNewSavedClockPunches(){
            return mNumOfNewSavedClockPunches;
        }

        public void setNumOfOriginalImportedClockPunches(int num){
            mNumOfOriginalImportedClockPunches = num;
        }

        public int getNumOfOriginalImportedClockPunches(){
            return mNumOfOriginalImportedClockPunches;
        }

        public void setPeriodStartMillis(long periodStartMillis){
            mPeriodStartMillis = periodStartMillis;
        }

        public Long getPeriodStartMillis(){
            return mPeriodStartMillis;
        }

        public void setPeriodEndMillis(long periodEndMillis){
            mPeriodEndMillis = periodEndMillis;
        }

        public Long getPeriodEndMillis(){
            return mPeriodEndMillis;
        }

    }
