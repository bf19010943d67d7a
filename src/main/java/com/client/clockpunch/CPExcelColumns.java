package com.client.clockpunch;

/**
 * class that contains the excel columns that used in export and import report
 *
 */
public abstract class CPExcelColumns {
        /**
         * Zero-based column positions. A layout that has no such column sets -1.
         */
        public int DATE_IDX;
        public int IN_IDX;
        public int OUT_IDX;
        public int TAG_IDX;
        public int BREAK_START_IDX;
        public int BREAK_END_IDX;
        public int BREAK_DURATION_IDX;
        public int REMARK_IDX;
        public int TOTAL_IDX;
        public int TOTAL_WITH_BREAKS_IDX;
        public int ABSENCE_IDX;
}
