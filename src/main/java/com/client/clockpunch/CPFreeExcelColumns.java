/*
 * Column layout with six columns, date through total at indexes 0 to 5. The break,
 * total-with-breaks and absence columns get -1 because this layout has none.
 */
package com.client.clockpunch;

public class CPFreeExcelColumns extends CPExcelColumns{


        CPFreeExcelColumns(){
            DATE_IDX = 0;
            IN_IDX = 1;
            OUT_IDX = 2;
            TAG_IDX = 3;
            REMARK_IDX = 4;
            TOTAL_IDX = 5;

            BREAK_START_IDX = -1;
            BREAK_END_IDX = -1;
            BREAK_DURATION_IDX = -1;
            TOTAL_WITH_BREAKS_IDX = -1;
            ABSENCE_IDX = -1;

        }
    }
