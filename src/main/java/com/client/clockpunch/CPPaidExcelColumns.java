/*
 * Column layout with eleven columns at indexes 0 to 10, with the break columns placed right after
 * the in and out times.
 */
package com.client.clockpunch;

import java.util.HashMap;

public class CPPaidExcelColumns extends CPExcelColumns {
        public HashMap<Integer, Integer> CENTERED_COLUMNS_IDX_HM = new HashMap<>();
        CPPaidExcelColumns(){
            DATE_IDX = 0;
            IN_IDX = 1;
            OUT_IDX = 2;
            BREAK_START_IDX = 3;
            BREAK_END_IDX = 4;
            BREAK_DURATION_IDX = 5;
            TAG_IDX = 6;
            REMARK_IDX = 7;
            TOTAL_IDX = 8;
            TOTAL_WITH_BREAKS_IDX = 9;
            ABSENCE_IDX = 10;

            // Adds the two total columns, indexes 8 and 9, as keys of CENTERED_COLUMNS_IDX_HM,
            // each mapped to 1.
            CENTERED_COLUMNS_IDX_HM.put(TOTAL_IDX, 1);
            CENTERED_COLUMNS_IDX_HM.put(TOTAL_WITH_BREAKS_IDX, 1);
        }

}
