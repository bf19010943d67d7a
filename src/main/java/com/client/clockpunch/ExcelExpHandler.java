/*
 * Exports a list of clock punches to a single-sheet Excel file with jxl, and reads such a file
 * back into clock punches. Export writes a header row, then one or more rows per punch: the date
 * and in time go on the first row, manual breaks go on the rows below, and the out time, totals,
 * tag and remark go on the punch's last row, which gets a bottom border. A summary row with the
 * grand totals comes last. Import picks a column layout from the header width, checks the headers,
 * then walks rows from row 1 until a date cell is empty, joining multi-row punches back together
 * with the parse helpers. Tags come from TagDataSource, breaks from BreakDataSource, and the
 * static exportColumns fixes the export layout.
 */
package com.client.clockpunch;

import android.content.Context;
import android.util.Log;

import com.client.clockpunch.PTUtils.AbsenceReason;
import com.client.clockpunch.PTUtils.BreakMethod;
import com.client.clockpunch.PTUtils.TagColor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jxl.Cell;
import jxl.CellType;
import jxl.CellView;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.CellFormat;
import jxl.format.Colour;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class ExcelExpHandler {
	
	/**
	 * Column layout for every export. writeCell also looks up its CENTERED_COLUMNS_IDX_HM to
	 * choose alignment, so centering always follows this layout.
	 */
	private static CPPaidExcelColumns exportColumns = new CPPaidExcelColumns();
	/**
	 * Index at which the single export sheet is inserted into the new workbook.
	 */
	private static int firstSheetIndex = 0;
	
	/**
	 * Thrown by the import parsers when a cell's content does not match the expected layout;
	 * importClockPunchesFromExcel turns it into a wrong-format error result instead of letting it
	 * propagate.
	 */
	public static class FileWrongFormatException extends Exception{
		private static final long serialVersionUID = 2L;
		
		public FileWrongFormatException() {}
		
		public FileWrongFormatException(String message) {
			super(message);
			
		}
	}
	
	/*********************************************************/
	/*************  Class generic methods  ****************/
	/*********************************************************/

    // Creates a Workbook object.
    //
    // You have to close the created workbook "workbook.close()" after everything
    // else is done
    private static WritableWorkbook createWorkbook (String filespath, String filename){
        WritableWorkbook workbook;

        // Excel output options...
        WorkbookSettings wbSettings = new WorkbookSettings();
        // Asks jxl to buffer written data in a temporary file rather than in memory.
        wbSettings.setUseTemporaryFileDuringWrite(true);
        
    	// Generate requested filename to export
    	File file = new File(PTApplication.getFilePath(filename));

        // The file location comes only from PTApplication.getFilePath(filename). On IOException
        // the error is logged and null is returned, and exportClockPunchesToExcelFile treats null
        // as a failed export.
        try {     
            workbook = Workbook.createWorkbook(file, wbSettings);
        } catch (IOException e) {
            Log.e(ExcelExpHandler.class.getName(), Log.getStackTraceString(e));
            Log.e(ExcelExpHandler.class.getName(), e.getMessage());
            return null;
        }

        return workbook;
    }
    
    // Creates a Sheet object.
    private static WritableSheet createSheet (WritableWorkbook workbook, String sheetname, int index){
    	return workbook.createSheet(sheetname, index);
    }
        
    // Write a cell to a specific column/row
    private static void writeCell(int idx, int row, String str, boolean bold, WritableSheet excelSheet) throws RowsExceededException, WriteException{
    	
        Label lbl = null;
        WritableFont font = null;
        WritableCellFormat format = null;
        
    	// Every call builds a fresh font and format, so a cell's style depends only on the bold
    	// flag and its column index. Adding a label at an occupied position replaces the earlier
    	// cell.
    	lbl = new Label(idx, row, str);
    	
        if(bold)
        	font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
        else
            font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD);

        format = new WritableCellFormat(font);
        
        // Centering is decided by membership of the column index in the export layout's
        // centered-columns map; the map's value is not used.
        if (exportColumns.CENTERED_COLUMNS_IDX_HM.get(idx) != null)
        	format.setAlignment(Alignment.CENTRE);
        
        lbl.setCellFormat(format);
        excelSheet.addCell(lbl);
    }
    
    // Write a header cell to a specific column/row
    private static void writeHeaderCell(int idx, int row, String str, WritableSheet excelSheet) throws RowsExceededException, WriteException{
        // Header cells are always bold, centered and pale blue. The same style is reused for the
        // totals summary row at the bottom of the export.
        WritableFont font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
        WritableCellFormat format = new WritableCellFormat(font);
        format.setAlignment(Alignment.CENTRE);
    	
    	format.setBackground(Colour.PALE_BLUE);
    	Label lbl = new Label(idx, row, str, format);
        excelSheet.addCell(lbl);
    }
    
    // Write a cell to a specific column/row only if the cell is empty
    private static void writeCellIfEmpty(int idx, int row, String str, boolean bold, WritableSheet excelSheet) throws RowsExceededException, WriteException{
	    // Used when a date may already have been written on this row by an earlier step, such as
	    // the punch-in date, so that it is not written again or overwritten.
	    WritableCell wCell = excelSheet.getWritableCell(idx, row);

	    if(wCell.getType() == CellType.EMPTY)
	    	writeCell(idx, row, str, bold, excelSheet);
    }
    
    /**
     * Autosize is applied per column after all rows are written, so the width reflects the final
     * contents.
     */
    private static void fitColumnToContent(WritableSheet excelSheet, int idx){
        CellView columnView = excelSheet.getColumnView(idx);
        columnView.setAutosize(true);
        excelSheet.setColumnView(idx, columnView);
    }
    
    /**
     * Columns 0 to maxIdx-1 are covered, where maxIdx is the header count. An empty cell gets an
     * empty label so the border still shows.
     */
    private static void addBottomBorderToRow(int row, int maxIdx, WritableSheet excelSheet) throws WriteException{
	    WritableCell wCell;

	    for (int i = 0; i<maxIdx; i++){
	    	wCell = excelSheet.getWritableCell(i, row);
	    	
		    // Empty positions need a new label because jxl has no cell there to reformat.
		    if(wCell.getType() == CellType.EMPTY)
		    {
		    	WritableCellFormat f = new WritableCellFormat();
		    	f.setBorder(Border.BOTTOM, BorderLineStyle.THIN, Colour.GRAY_50);
		    	Label l = new Label(i, row, "", f);
		    	excelSheet.addCell(l);
		    }
		    else
		    {
        		// The cell's format is rebuilt rather than changed. Only boldness and alignment
        		// carry over into the new Arial 10 format with the bottom border.
        		CellFormat cellFormat = wCell.getCellFormat();	    	

            	// Keep the cell's boldness (400 is the normal weight)
            	WritableFont fNew;
        		if(cellFormat.getFont().getBoldWeight() == 400)
    				fNew = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD);
        		else
    				fNew = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
        		
        		WritableCellFormat format = new WritableCellFormat(fNew);
        		format.setAlignment(cellFormat.getAlignment());
        		format.setBorder(Border.BOTTOM, BorderLineStyle.THIN, Colour.GRAY_50);

        		wCell.setCellFormat(format);
		    }
	    }
	    
    }
    
    // Write a BreakPartialEntry to a cell
    private static int printManualBreakPartialEntry(
    	String printdate, String printtime, String lastDate, int row, boolean in, boolean addSpaceRow, 
    	WritableSheet excelSheet, CPExcelColumns columns) 
    throws WriteException {
    	// A date that differs from lastDate moves an end entry to a new row, and moves a start
    	// entry only when addSpaceRow is set. The new date is then written. Example: the first
    	// break starts on a later day than the punch, so in and addSpaceRow are both true and the
    	// row advances before the new date is written. Otherwise the date is written only if the
    	// cell is still empty, leaving the punch's own date alone.
    	if (!printdate.equals(lastDate)){
    		if (!in || addSpaceRow)
    			row++;
    		
	        writeCell(columns.DATE_IDX, row, printdate, false, excelSheet);
    	}
    	else
    		writeCellIfEmpty(columns.DATE_IDX, row, printdate, false, excelSheet);
        
    	// The in flag selects the break start or break end column on the row chosen above.
    	writeCell(in?columns.BREAK_START_IDX:columns.BREAK_END_IDX, row, printtime, false, excelSheet);
    	
    	return row;
    }
    
    // Write the manual breaks of a clock punch, returns the row after the last break
    private static int printManualBreaks(
    		String printdate, List<Break> breaks, int row, WritableSheet excelSheet, CPExcelColumns columns) 
    throws WriteException {

		// lastDate starts as the punch's date. The first break can therefore share the punch row
		// when it starts that day, and moves down one row only when it starts on another date.
		String lastDate = printdate;
		Long inMillis;
		Long outMillis;
		// True only for the first break. After each break the row is advanced anyway, so later
		// breaks need no extra row when their date changes.
		boolean addSpaceRow = true;
		
		// A single break's duration is written bold, as it then also serves as the punch's break
		// total; with several breaks the caller writes a bold total instead.
		boolean singlePartialBreak = breaks.size() == 1;
		
		Iterator<Break> iterator = breaks.iterator();
		while (iterator.hasNext()) {
			Break b = iterator.next();
			
			inMillis = b.getStartTime();
			String startdate = ClockTimeUtils.convertMillisToDateString(inMillis);
			String starttime = ClockTimeUtils.convertMillisToTimeString(inMillis);
			
			// The start is compared with the date of the previous break's end, or the punch date
			// for the first break, to decide whether the date must be rewritten.
			row = printManualBreakPartialEntry(startdate, starttime, lastDate, row, true, addSpaceRow, excelSheet, columns);
			
			outMillis = b.getEndTime();
			if (outMillis != null) {
				lastDate = ClockTimeUtils.convertMillisToDateString(outMillis);
				String endtime = ClockTimeUtils.convertMillisToTimeString(outMillis);
				
				// The end date is compared with this break's start date, so a break ending after
				// midnight drops to a new row with its own date.
				row = printManualBreakPartialEntry(lastDate, endtime, startdate, row, false, addSpaceRow, excelSheet, columns);

				Long duration = b.getTotalTimeMinutes();
				if (duration != null){
					// The duration goes on the row of the break's end. If the break has no end,
					// neither the end time nor the duration is written.
					writeCell(columns.BREAK_DURATION_IDX, row, 
							ClockTimeUtils.convertMinutesToHoursDisplayText(duration),
							singlePartialBreak, excelSheet);
		        }
			}
			else
				lastDate = startdate;

			// The next break begins on a fresh row. The returned row is therefore one past the
			// last break's row, which the caller undoes when there was only one break.
			row++;
			addSpaceRow = false;
		}

        return row;
    }

	/**
	 * Writes one block of rows per punch, accumulates work, break-adjusted and per-absence totals,
	 * then appends the totals row and autosizes columns. Returns false if the workbook can't be
	 * created or a WriteException or IOException occurs.
	 */
	public static boolean exportClockPunchesToExcelFile(List<ClockPunch> clockpunches, String filespath, String filename, String sheetname){
		Context c = PTApplication.getAppContext();
		
		// Tags are looked up by id from this map for each punch's name, break method and default
		// break duration.
		HashMap<Long, Tag> tagsHM = TagDataSource.getAllAsHashMap();

		//
        // Create a workbook
        //
		WritableWorkbook workbook;

		workbook = createWorkbook(filespath, filename);
        if (workbook == null)
        	return false;
		
		//
        // Create a sheet, currently the first sheet of the workbook
		//
        WritableSheet excelSheet = createSheet(workbook, sheetname, firstSheetIndex);

        //
        // Write header titles
        //
        final CPExcelColumns columns = exportColumns;
        
        int totalHeaders;
		
    	try {
    		
        	// Row 0 holds the headers. The returned count sets how many columns
        	// addBottomBorderToRow covers; it is 0 if writing the headers failed.
        	totalHeaders = writeHeaderTitles(excelSheet);
	        
	    	String timestamp;
	    	Long inMillis, outMillis;
	        	            
	        // Each punch starts on the row after the previous punch's last row.
	        int row = 1;
	        
	    	// Get Absence reason strings
	    	int none = PTUtils.AbsenceReason.NONE.getValue();
	    	int vacation = PTUtils.AbsenceReason.VACATION.getValue();
	    	int sick = PTUtils.AbsenceReason.SICK.getValue();
	    	int other = PTUtils.AbsenceReason.OTHER.getValue();
	    	String vacationStr = c.getString(R.string.vacation);
	    	String sickStr = c.getString(R.string.sick);
	    	String otherStr = c.getString(R.string.other);
	    	
	    	int absenceReason = none;
	    	String absenceReasonStr = "";
	    	// Running sums for the totals row. Work minutes count only non-absent punches that
	    	// have a punch-out. Absence minutes are split by reason.
	    	long totalWorkMinutes = 0;
	    	long totalVacationMinutes = 0;
	    	long totalSickMinutes = 0;
	    	long totalOtherMinutes = 0;
	    	long totalMinutesWithoutBreak = 0;
	    	
	        Iterator<ClockPunch> iterator = clockpunches.iterator();
	        ClockPunch cp;
	        
	        Tag tag;
			
			while (iterator.hasNext()){
				cp = iterator.next();
				absenceReason = cp.getAbsenceReason().getValue();
	        	boolean absence = (absenceReason != none);

	        	inMillis = cp.getPunchingInTime();
	        	outMillis = cp.getPunchingOutTime();

	        	timestamp = ClockTimeUtils.convertMillisToDateString(inMillis);
	        	
	        	// A punch without a punch-out is treated as same-date, so no extra row is reserved
	        	// for an out date.
	        	boolean sameDate = true; // we only need to modify it if there is a punch out
	        	String cpOutDate = "";
				if (outMillis != null){				
					cpOutDate = ClockTimeUtils.convertMillisToDateString(outMillis); 
					sameDate = cpOutDate.equals(timestamp);
				}
	
	            writeCell(columns.DATE_IDX, row, timestamp, false, excelSheet);

	        	if (!absence){
		            writeCell(columns.IN_IDX, row, ClockTimeUtils.convertMillisToTimeString(inMillis), false, excelSheet);
	        	}

	        	// Get Tag
	            Long tagid = cp.getTagId();
	        	BreakMethod breakMethod = null;
	        	String tagName;
	            // Punches with no tag id or NO_TAG_ID get an empty tag name and are handled as
	            // manual-break punches.
	            if (tagid != null && tagid != PTUtils.NO_TAG_ID){
	            	tag = tagsHM.get(tagid);
	            	tagName = tag.getName();
	            	breakMethod = tag.getBreakMethod();
	            }
	            else{
	            	// It's the default tag (i.e. no tag) so we don't print anything 
	            	breakMethod = BreakMethod.MANUAL;	            	
	            	tagName = "";
	            }

	            // A missing total counts as 0 minutes.
	            Long totalTime = cp.getTotalDayMinutes();
	            if (totalTime == null)
	            	totalTime = 0l;

	        	boolean breaksTotalWritten = false;
	            // Remembers the punch's first row so it can later be compared with the current
	            // row, showing whether break rows were added.
	            long lastRow = row;
	            long totalMinutes = 0;
	            int breakDuration = 0;
	            if (!absence){
	            	// For automatic breaks no Break records are read. One duration is written,
	            	// taken from the punch's own value unless it equals the tag-level sentinel, in
	            	// which case the tag's duration is used, with -1 read as 0.
	            	if (breakMethod != null && breakMethod.equals(BreakMethod.AUTOMATIC)){
	            		breakDuration = tagsHM.get(tagid).getBreakDuration();
		            	int cpBreak = cp.getBreakDuration();
		            	if (cpBreak != PTUtils.USE_TOP_LEVEL_BREAK_DURATION_VALUE)
		            		breakDuration = cpBreak;
		            	else if (breakDuration == -1)
		            		breakDuration = 0;
	
		                // For a punch that ends on a later date, the break duration moves to the
		                // next row, where the out date and time are written below.
		                if (!sameDate)
		                	row++;
		                
		                // Add break Duration
			        	writeCell(columns.BREAK_DURATION_IDX, row, 
			        			ClockTimeUtils.convertMinutesToHoursDisplayText(breakDuration),
			        			true, excelSheet);
			        	
			            if (outMillis != null && totalTime != null){
			            	// Example: 480 total minutes with a 30-minute automatic break gives
			            	// 450. A break longer than the total gives 0, which is shown but not
			            	// added to totalMinutesWithoutBreak.
			            	totalMinutes = totalTime - breakDuration;
			            	if (totalMinutes > 0)
			            		totalMinutesWithoutBreak += totalMinutes;
			            	else
			            		totalMinutes = 0;
			            	
			            	// Add total time without breaks
			                writeCell(columns.TOTAL_WITH_BREAKS_IDX, row, 
			                		ClockTimeUtils.convertMinutesToHoursDisplayText(totalMinutes), 
			                        true, excelSheet);	            	
			            }
	            	}
	            	else{
			            // Manual breaks are loaded from storage per punch and written on the punch
			            // row and the rows below it.
			            List<Break> breaksList = BreakDataSource.getBreaksByClockPunchId(cp.getId());

			            if (breaksList != null && breaksList.size() > 0) {
					        // Set the last breaks date/time to show or hide the out time later
				            lastRow = row;
	
				            // Add partial breaks
				            row = printManualBreaks(timestamp, breaksList, row, excelSheet, columns);

				            // Get total partial breaks time
					        Long partialBreaksTotalTime = 0L;
					        Long b;
							Iterator<Break> breaksIterator = breaksList.iterator();
					        while (breaksIterator.hasNext()){
					        	b = breaksIterator.next().getTotalTimeMinutes();
					        	if (b != null && b > 0)
					        		partialBreaksTotalTime += b;
					        }
	
					        // With several breaks, the summed positive durations go bold on the
					        // row after the last break. With one break, row steps back to that
					        // break's row, whose bold duration already serves as the total.
					        if (breaksList.size() > 1){					        	
					        	writeCell(columns.BREAK_DURATION_IDX, row, ClockTimeUtils.convertMinutesToHoursDisplayText(partialBreaksTotalTime), true, excelSheet);
								breaksTotalWritten = true;
					        }
					        else
					        	row--;
					        
		                    // Unlike the automatic case, the result is not clamped, so breaks
		                    // longer than the total give a negative value that reduces the overall
		                    // sum.
		                    if (outMillis != null && totalTime != null){
		                    	totalMinutes = totalTime - partialBreaksTotalTime;
		                    	totalMinutesWithoutBreak += totalMinutes;
		                    }
				        }
				        else{
		                    // A punch with no breaks keeps its full total as the break-adjusted
		                    // time.
		                    if (outMillis != null && totalTime != null){
		                    	totalMinutes = totalTime;
		                    	totalMinutesWithoutBreak += totalMinutes;
		                    }
				        	// Marks that no break rows were added, so a cross-date out date gets
				        	// its own row below.
				        	lastRow = row;
				        }
	            	}
	            }	            
	            
	            // Out-related cells are written only for finished punches. Open punches get just
	            // their tag, on their last row.
	            if(outMillis != null){
	            	
		            // Print the out date, on a new row if the punch ends on another date
		            if (!sameDate){
		            	// A new row is opened only if nothing was added below the first row. When
		            	// break rows or a totals row exist, the out date shares the current row.
		            	if (!breaksTotalWritten && lastRow == row)
		            		row++;
		                writeCell(columns.DATE_IDX, row, cpOutDate, false, excelSheet);
		            }
		            else // same date
		                writeCellIfEmpty(columns.DATE_IDX, row, cpOutDate, false, excelSheet);
		            
		        	if (!absence){
		                writeCell(columns.OUT_IDX, row, ClockTimeUtils.convertMillisToTimeString(outMillis), false, excelSheet);
		        	}	            		
		            
	            	// An absence's total minutes go to the sum for its reason. The reason text
	            	// stays from the previous absence if the value matches none of the three
	            	// reasons.
	            	if (absence){
	            		if (absenceReason == vacation){
	            			totalVacationMinutes  += totalTime;
	            			absenceReasonStr = vacationStr;
	            		}
	            		else if (absenceReason == sick){	
	            			totalSickMinutes  += totalTime;
	            			absenceReasonStr = sickStr;
	            		}
	            		else if (absenceReason == other){	
	            			totalOtherMinutes  += totalTime;
	            			absenceReasonStr = otherStr;
	            		}
	            			
	            		// The cell text has the form "Reason (days)". parseAndAddAbsenceFields on
	            		// import splits it at the last space and strips the parentheses.
	            		writeCell(columns.ABSENCE_IDX, row, absenceReasonStr + " (" + ClockTimeUtils.convertMinutesToDaysDisplayText(totalTime) + ")", false, excelSheet);
	            	}
	            	else{
	            		// For non-absent punches, TOTAL shows the raw total and TOTAL_WITH_BREAKS
	            		// shows the break-adjusted minutes computed above. It stays 0 when there
	            		// was no out time.
	            		if (totalTime != null){
	            			totalWorkMinutes += totalTime;
	            		}
	            		// Print the total time in hours
	            		writeCell(columns.TOTAL_IDX, row, 	ClockTimeUtils.convertMinutesToHoursDisplayText(totalTime), true,  excelSheet);
	
	            		// Add total time minus break
            			writeCell(columns.TOTAL_WITH_BREAKS_IDX, row, 
            					ClockTimeUtils.convertMinutesToHoursDisplayText(totalMinutes), 
            					true, excelSheet);
	            	}
	                
	                // Add Tag
	                writeCell(columns.TAG_IDX, row, tagName, false, excelSheet);
	                
	                //Add Remark
	                writeCell(columns.REMARK_IDX, row, cp.getRemark(), false, excelSheet);
	                
	            }
	            else{ // Punch-out null 
		            // Tag is written on the last row of the punch even when it has no punch-out,
		            // so import finds it on that row.
		            writeCell(columns.TAG_IDX, row, tagName, false, excelSheet);
	            }
	            
	            // The border marks the end of each punch's block of rows.
	            addBottomBorderToRow(row, totalHeaders, excelSheet);
	            
	        	// The next punch starts just below this punch's last row.
	        	row++;
			
			}

			// Write total hours, general and per type
    		writeHeaderCell(columns.TOTAL_IDX, row, ClockTimeUtils.convertMinutesToHoursDisplayText(totalWorkMinutes), excelSheet);
			// The work totals share the first summary row with the vacation total. The postfix
			// increments put the sick and other totals on the next two rows of the absence column.
			writeHeaderCell(columns.TOTAL_WITH_BREAKS_IDX, row, ClockTimeUtils.convertMinutesToHoursDisplayText(totalMinutesWithoutBreak), excelSheet);
    		writeHeaderCell(columns.ABSENCE_IDX, row++, vacationStr + " (" + ClockTimeUtils.convertMinutesToDaysDisplayText(totalVacationMinutes) + ")", excelSheet);
    		writeHeaderCell(columns.ABSENCE_IDX, row++, sickStr + " (" + ClockTimeUtils.convertMinutesToDaysDisplayText(totalSickMinutes) + ")", excelSheet);
    		writeHeaderCell(columns.ABSENCE_IDX, row, otherStr + " (" + ClockTimeUtils.convertMinutesToDaysDisplayText(totalOtherMinutes) + ")", excelSheet);

    		// Adjust the column width a little to make the content columns more visible
        	fitColumnToContent(excelSheet, columns.DATE_IDX);
        	// Only these columns are autosized; the others keep jxl's default width.
        	fitColumnToContent(excelSheet, columns.BREAK_DURATION_IDX);
        	fitColumnToContent(excelSheet, columns.BREAK_START_IDX);
        	fitColumnToContent(excelSheet, columns.BREAK_END_IDX);
        	fitColumnToContent(excelSheet, columns.TOTAL_WITH_BREAKS_IDX);
        	fitColumnToContent(excelSheet, columns.ABSENCE_IDX);
            
            // Closing the workbook
            workbook.write();
            // write must come before close, or the workbook contents are not stored to the file.
            workbook.close();
		} catch (WriteException e) {
			// Any write or I/O failure is reported as a failed export.
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

        return true;
	}
	
	/**
	 * Writes the localized column names across row 0 in resource order; import checks them against
	 * the same resource.
	 */
	public static int writeHeaderTitles(WritableSheet excelSheet){
	    int totalHeaders = 0;
		try {
			Context c = PTApplication.getAppContext();
			String[] reportHeaders = c.getResources().getStringArray(R.array.clockpunch_column_names);
			int j = 0;
	        for (String header:reportHeaders){
	        	writeHeaderCell(j++, 0, header, excelSheet);
	        }
	        // Set only after the loop, so a WriteException leaves the returned count at 0.
	        totalHeaders = j;
		} catch (WriteException e) {
			e.printStackTrace();
		}
	    return totalHeaders;
	}
	
	/**
	 * Builds the file name for exporting every punch from localized strings, with an .xls
	 * extension.
	 */
	public static String generateExpAllCPSFileName(){
		return PTApplication.getAppContext().getResources().getString(R.string.excel_clockpunches_name) + " - " + PTApplication.getAppContext().getResources().getString(R.string.excel_all) + ".xls";
	}

	/**
	 * Example: month 3 and year 2024 give "<name> - 3.2024.xls".
	 */
	public static String generateExpCPSByMonthFileName(int month, int year){
		return PTApplication.getAppContext().getResources().getString(R.string.excel_clockpunches_name) + " - " + month + "." + year + ".xls";
	}

	public static String generateExpCPSByDatesFileName(long minDateMillis, long maxDateMillis){
		String minTimestamp = ClockTimeUtils.convertMillisToDateString(minDateMillis);
		String maxTimestamp = ClockTimeUtils.convertMillisToDateString(maxDateMillis);
		// Date strings may contain '/', a path separator, so every slash is replaced with a dot
		// before the name is used as a file name.
		return (PTApplication.getAppContext().getResources().getString(R.string.excel_clockpunches_name) + " - " + minTimestamp + " - " + maxTimestamp + ".xls").replace('/', '.');
	}
	
	public static String getPeriodFromFileName(String filename){
		// Takes the text between the first and second hyphen and drops ".xls". Example: "<name> -
		// 3.2024.xls" gives "3.2024". A name without a hyphen throws
		// ArrayIndexOutOfBoundsException.
		filename = filename.split("-")[1];
    	return filename.replace(".xls", "").trim();
	}

	private static boolean isValidHeaderTitles(Sheet excelSheet, String[] reportHeaders){
    	Cell c;
		boolean validHeaders = true;
        int total = 0; 
        for (String requiredTitle:reportHeaders){
        	c = excelSheet.getCell(total++, 0);
        	// Titles are compared in order from column 0. One mismatch makes the result false,
        	// though the loop still reads every remaining title cell.
        	if (validHeaders && !c.getContents().equals(requiredTitle)){
        		validHeaders = false;
        	}
        }
		return validHeaders;
	}
	
	/**
	 * Turns an absence cell such as "Reason (X)" into the punch's reason, punch-out time and total
	 * minutes. nextDate is the date of the next row when the absence text was found there.
	 */
	private static void parseAndAddAbsenceFields(Context c, ClockPunch cp, String absenceStr, long clockPunchInMillis, String nextDate) throws Exception{
    	// The split happens at the last space, so the part after it must be the parenthesized
    	// amount with no inner spaces.
    	int lastIdxOfSpace = absenceStr.lastIndexOf(" ");
    	if (lastIdxOfSpace == -1)
			throw new FileWrongFormatException();

    	String absenceReasonName = absenceStr.substring(0, lastIdxOfSpace);
    	// Skips the space and the opening parenthesis, then drops the closing one. Example: "Sick
    	// (X)" gives the name "Sick" and the amount "X". Text too short for this throws
    	// StringIndexOutOfBoundsException, which import reports as a general error.
    	absenceStr = absenceStr.substring(lastIdxOfSpace + 2, absenceStr.length()-1);
    	
    	// validate reason
		if (absenceReasonName.length() > 0){
			AbsenceReason absenceReason;
			String vacationStr = c.getString(R.string.vacation);
			String sickStr = c.getString(R.string.sick);
			String otherStr = c.getString(R.string.other);
			
			// Localized reason names are tried first. Anything else must match an AbsenceReason
			// constant name, ignoring case, or the file is rejected.
			if (absenceReasonName.equals(vacationStr))
				absenceReason = AbsenceReason.VACATION;
			else if (absenceReasonName.equals(sickStr))
				absenceReason = AbsenceReason.SICK;
			else if (absenceReasonName.equals(otherStr))
				absenceReason = AbsenceReason.OTHER;
			else{
				try{
					absenceReason = AbsenceReason.valueOf(absenceReasonName.toUpperCase());
				}catch (Exception e){
					throw new FileWrongFormatException();
				}
			}

			cp.setAbsenceReason(absenceReason);
		}
		else
			throw new FileWrongFormatException();
		
		// parse absence time - set punch out time
        Calendar calendar = Calendar.getInstance();
        // The out time starts at the punch-in time for a one-row absence, or at the parsed
        // next-row date for an absence that spans two rows.
        if (nextDate == null)
    		calendar.setTimeInMillis(clockPunchInMillis);
        else{
    		Date d = ClockTimeUtils.convertStringToDate(nextDate);
    		if (d == null)
    			throw new FileWrongFormatException();
    		calendar.setTime(d);
    	}
    	
		boolean halfDay = false; 
		if(absenceStr.length() != 0){
    		// Only the half-day text changes the hour. Any other non-empty amount is read as a
    		// full day without further parsing.
    		if (absenceStr.equals(ClockTimeUtils.HALF_DAY_DISPLAY_TEXT)){
    			calendar.set(Calendar.HOUR_OF_DAY, ClockTimeUtils.HALF_DAY_HOUR_VALUE); // means half day
    			halfDay = true;
    		}
		}
		else
			throw new FileWrongFormatException();
		// The punch-out time is set before the half-day day count is applied below.
		cp.setPunchingOutTime(calendar.getTimeInMillis());
		
		long totalMinutes = ClockTimeUtils.calculateTotalWorkMinutes(clockPunchInMillis, calendar.getTimeInMillis(), true);
		// A full day adds MINUTES_IN_DAY to the minutes between in and out, while a half day
		// counts only up to the set hour.
		if (!halfDay)
			totalMinutes += ClockTimeUtils.MINUTES_IN_DAY; // add a full day
		
		cp.setTotalDayMinutes(totalMinutes);
	}
    
    /**
     * Resolves a tag name to an id: known tags use their stored id, and unknown names become new
     * tags gathered in tagsInFileHM for the caller to create.
     */
    private static void parseAndAddTag(HashMap<String, Long> tagsNamesHM, HashMap<String, Tag> tagsInFileHM, ClockPunch cp, String tagName) throws Exception{
    	Long tagId;
		
		// An empty tag cell means the punch has no tag.
		if (tagName.equals("")){
			tagId = PTUtils.NO_TAG_ID;
		}
		else{
			/*
			 * If the tag exists in the dataBase - set it on the cp
			 * Else - it might have been added to the tagsInFile HashMap right now. If so, get its ID 
			 * Else - Add to the tagsInFile HashMap with a new (negative) id.
			 */
			tagId = tagsNamesHM.get(tagName);
			if (tagId == null) {
				Tag t = tagsInFileHM.get(tagName);
				if (t == null){
					// New ids are negative and count down by map size. The first unknown name gets
					// -1 and the second -2, and a repeated name reuses its id.
					tagId = (long) ((tagsInFileHM.size() + 1) * -1);
					tagsInFileHM.put(tagName, new Tag(
						tagId, tagName,TagColor.DEFAULT, false, false, 0));
				}
				else
					tagId = t.getId();
			}

		}
		
		cp.setTagId(tagId);
    }
    
	/**
	 * Stores the break duration read from the file. It is stored as the tag-level sentinel when it
	 * equals the punch's tag default, reversing how export picks the duration.
	 */
	private static void parseAndAddBreakDuration(HashMap<Long, Tag> tagsHM, ClockPunch cp, String breakDurStr) throws Exception{
    	int breakDuration;

		try{
        		breakDuration = ClockTimeUtils.convertTimingStringToMinutes(breakDurStr);
        	} catch (NumberFormatException e){
    			throw new FileWrongFormatException();
        	}
        
        // Tags created from the file are not in tagsHM, so their punches always keep the explicit
        // duration.
        Tag t = tagsHM.get(cp.getTagId()); 
        if (t != null){
        	if (breakDuration == t.getBreakDuration())
        		breakDuration = PTUtils.USE_TOP_LEVEL_BREAK_DURATION_VALUE; // same as the tag's break duration
        }
        cp.setBreakDuration(breakDuration);
	}
	
	/**
	 * Reads the break rows that follow a punch's first row into breaksList. Returns the last row
	 * that belongs to the punch, where the caller looks for the out time, tag and remark.
	 */
	private static int parseAndGetManualBreaks(int row, String cpOutTime, Sheet excelSheet, CPExcelColumns columns, List<Break> breaksList) throws Exception{
	    Calendar calendar = Calendar.getInstance();
    	
    	// firstRow allows a break to start on the row below only on the first pass, when the punch
    	// row has no out time. off ends the loop.
    	boolean firstRow = true;
    	boolean off = false;
    	while(!off){
    		boolean bkIn = false;
    		// Set whenever the row is moved to look ahead, so the row can be moved back if the
    		// loop stops there.
    		boolean stepBack = false; // the row was advanced and must be restored when done
    		boolean bkOut = false;
    		
    		String bkStart = excelSheet.getCell(columns.BREAK_START_IDX, row).getContents();
    		
    		// Example from an export with two breaks: the punch is on row r, break 1 is on r, and
    		// break 2 is on r+1. Row r+2 holds the total and the out time. The passes add both
    		// breaks, stop at r+2 because the out time is present, and return r+2.
    		if(!bkStart.equals(""))
    			bkIn = true;
    		else if (firstRow && cpOutTime.equals("")){
    			// CP out is empty - the break may start on the next row
    			row++;
    			bkStart = excelSheet.getCell(columns.BREAK_START_IDX, row).getContents();
    			String cpIn = excelSheet.getCell(columns.IN_IDX, row).getContents();
    			// A break on the next row counts only if that row has no in time of its own, so
    			// the next punch's row is never taken as a break.
    			if (!bkStart.equals("") && cpIn.equals(""))
    				bkIn = true;
    			else
    				off = true;
    			stepBack = true;
    		}
    		else {
    			// On a later pass, an empty break start with no out time means the look-ahead went
    			// one row too far, so the row is moved back to the last break.
    			if (cpOutTime.equals(""))
    				row--;
    			off = true;
    		}
    		
    		if (bkIn) {
	    		// Each break takes its date from the row it is on. Export always fills this date,
	    		// so an empty one is rejected.
	    		String date = excelSheet.getCell(columns.DATE_IDX, row).getContents();
	    		if(date.equals("")) 
	    			throw new FileWrongFormatException();
	    		calendar.setTime(ClockTimeUtils.convertStringToDateTime(date, bkStart));
	    		long bkInMillis = calendar.getTimeInMillis(); 
				
				Break b = new Break();
				b.setStartTime(bkInMillis);
				
	    		String bkOutTime = excelSheet.getCell(columns.BREAK_END_IDX, row).getContents();
	    		
	    		if(bkOutTime.equals("")){
	    			// Check the next cell that break out is not inside time out (==another row)
	    			row++;
	        		// A missing end is looked for on the next row, where export puts breaks that
	        		// end on a later date.
	        		bkOutTime = excelSheet.getCell(columns.BREAK_END_IDX, row).getContents();
	        		String cpIn = excelSheet.getCell(columns.IN_IDX, row).getContents();
        			
        			// checks that the next cell is not empty and contains no CP in time
        			if (bkOutTime.equals("") || !cpIn.equals("")){
        				// No end found: the loop stops and this started break is not added to the
        				// list.
        				off = true;
        				stepBack = true;
        			}
        			else{
        				date = excelSheet.getCell(columns.DATE_IDX, row).getContents();
        				if (date.equals(""))
        					throw new FileWrongFormatException();
        				// stepBack only takes effect if the loop stops; when the end is found,
        				// reading continues from this next row.
        				stepBack = true;
        				bkOut = true;
        			}
	    		}
	    		else
	    			bkOut = true;
	
	    		// Only breaks with both a start and an end are kept, each with its minutes
	    		// computed.
	    		if (bkOut){
		    		calendar.setTime(ClockTimeUtils.convertStringToDateTime(date, bkOutTime));
		    		long bkOutInMillis = calendar.getTimeInMillis(); 
					
					b.setEndTime(bkOutInMillis);
					long totalTimeMinutes = ClockTimeUtils.calculateTotalWorkMinutes(bkInMillis, bkOutInMillis, true);
					b.setTotalTimeMinutes(totalTimeMinutes);
					breaksList.add(b);
	    		}
	    	}
	        
	        // The row is moved back when the loop stopped after looking ahead.
	        if (off){
	        	if (stepBack){
	        		row--;
	        	}
	        }
	        else {
	    		// Check the next cell that cp out is not inside time out (==another row)
	        	cpOutTime = excelSheet.getCell(columns.OUT_IDX, row).getContents();
	        	
	        	// An out time on the current row ends the punch there.
	        	if (!cpOutTime.equals(""))
	        		off = true;
	        	else{
	        		// Otherwise the next row is examined. A row with an in time starts a new
	        		// punch, so the loop stops on the current row. A row without one is read next.
	        		row++;
	    			String cpIn = excelSheet.getCell(columns.IN_IDX, row).getContents();

	    			if (!cpIn.equals("")){
	    				row--;
	    				off = true;
	    			}
	    			cpOutTime = excelSheet.getCell(columns.OUT_IDX, row).getContents();
	        	}
	        	firstRow = false;
	        }
	        
    	}
    	
    	return row;
	}
    
    /**
     * Builds ClockPunch objects row by row until the first empty date cell. Every helper advances
     * row to the last row of the current punch before the tag, break duration and remark are read
     * there.
     */
    private static CPImportResults importClockPunchesFromSheet(Context c, Sheet excelSheet, boolean includeBreaks, CPExcelColumns columns) throws Exception{
        Cell dateCell, cell;
        List<ClockPunch> clockPunchesList = new ArrayList<ClockPunch>();
        HashMap<Long, Tag> tagsHM = TagDataSource.getAllAsHashMap();
        HashMap<String, Long> tagsNamesHM = TagDataSource.convertIdsHashMapToNamesToIdsHashMap(tagsHM);
    	HashMap<String, Tag> tagsInFileHM = new HashMap<String, Tag>();
        // The sheet's data ends at the first row below the header whose date cell is empty.
        dateCell = excelSheet.getCell(columns.DATE_IDX, 1);
        Date d;
        int row = 1;
        
        Calendar calendar = Calendar.getInstance();
    	boolean pendingCPExists = false;
        
        while (!dateCell.getContents().equals("")) {
        	String cellDate = dateCell.getContents();
			long clockPunchInMillis = 0;         	
    		String cellTime = excelSheet.getCell(columns.IN_IDX, row).getContents();
    		
        	ClockPunch cp = new ClockPunch();

    		boolean absenceCP = false;
    		boolean pendingCP = false;
    		
    		// An empty in time marks an absence, which only the paid layout with breaks supports.
    		if(cellTime.equals("")){
    			if (includeBreaks)
    				absenceCP = true;
    			else
    				throw new FileWrongFormatException();

    			// Absence punches start at the parsed date alone. Other punches start at the date
    			// combined with the in time.
    			d = ClockTimeUtils.convertStringToDate(cellDate);
    		}
    		else
    			d = ClockTimeUtils.convertStringToDateTime(cellDate, cellTime);
    		
    		if (d == null)
    			throw new FileWrongFormatException();
    		
    		calendar.setTime(d);
    		clockPunchInMillis = calendar.getTimeInMillis(); 
    		cp.setPunchingInTime(clockPunchInMillis);

        	if (absenceCP){
        		// The absence text is on this row, or on the next row when the absence spans two
        		// dates; in that case the next row's date is passed along.
        		cellTime = excelSheet.getCell(columns.ABSENCE_IDX, row).getContents();
        		String clockPunchNextDate = null;

        		// Check the next cell that cp out is not inside time out (==another row)
        		if (cellTime.equals("")){
        			row++;
        			cellTime = excelSheet.getCell(columns.ABSENCE_IDX, row).getContents();
        			clockPunchNextDate = excelSheet.getCell(columns.DATE_IDX, row).getContents();
        		}

        		parseAndAddAbsenceFields(c, cp, cellTime, clockPunchInMillis, clockPunchNextDate);
        	}
        	else{
        		// Non-absent punches read the out time on their first row; an empty one means it
        		// may be on a later row.
        		cp.setAbsenceReason(AbsenceReason.NONE);
        		cellTime = excelSheet.getCell(columns.OUT_IDX, row).getContents();
        		
        		// Get Breaks
        		if (includeBreaks){
        			List<Break> breaksList = new ArrayList<Break>();
        			// parseAndGetManualBreaks returns the punch's last row, and the code below
        			// uses it to find the out time.
        			int lastRow = parseAndGetManualBreaks(row, cellTime, excelSheet, columns, breaksList);
        			
        			if(breaksList.size() > 0)
        				cp.setManualBreaks(breaksList);

        			if (cellTime.equals("")){
        				// When no break rows were consumed, an out time on the next row with no in
        				// time means the punch crossed into a new date. An automatic-break punch
        				// is exported this way.
        				if (row == lastRow){
        					// Check the next row for a cp out without a cp in
        					String cpIn = excelSheet.getCell(columns.IN_IDX, row + 1).getContents();
        					cellTime = excelSheet.getCell(columns.OUT_IDX, row + 1).getContents();
        					if (cpIn.equals("") && !cellTime.equals("")){
        						row++;
        						cellDate = excelSheet.getCell(columns.DATE_IDX, row).getContents();
        					}
        					else
        						pendingCP = true;
        				}
        				else{
        					// Break rows were consumed, so the out time is looked for on the last
        					// break row. If it is missing, the punch is still open.
        					row = lastRow;
            				cellTime = excelSheet.getCell(columns.OUT_IDX, row).getContents();
            				if (!cellTime.equals(""))
            					cellDate = excelSheet.getCell(columns.DATE_IDX, row).getContents();
            				else
            					pendingCP = true;
        				}
        			}
        			else
        				row = lastRow;
        		}
        		else if(cellTime.equals("")){
        			// In the layout without breaks, a punch may still end on the next row if that
        			// row has an out time but no in time. Otherwise the row is moved back and the
        			// punch is open.
        			row++;
        			cellTime = excelSheet.getCell(columns.IN_IDX, row).getContents();
        			String nextRowOutTime = excelSheet.getCell(columns.OUT_IDX, row).getContents();
    				if (cellTime.equals("") && !nextRowOutTime.equals("")){
    					cellTime = nextRowOutTime;
        				cellDate = excelSheet.getCell(columns.DATE_IDX, row).getContents();
    				}
    				else{
    					row--;
            			pendingCP = true;
    				}
        		}
        		
        		// An open punch ends with no punch-out and 0 total minutes, and it is kept out of
        		// the returned list.
        		if (pendingCP){
        			cp.setPunchingOutTime(0l);
        			cp.setTotalDayMinutes(0l);
        		}

            	if (!pendingCP){
            		d = ClockTimeUtils.convertStringToDateTime(cellDate, cellTime);
            		
            		if (d == null)
            			throw new FileWrongFormatException();

		    		calendar.setTime(d);
		    		
	            	long clockPunchOutMillis = calendar.getTimeInMillis(); 
	            	cp.setPunchingOutTime(clockPunchOutMillis);
	            	
	            	// The total is computed from the parsed in and out times, not read from the
	            	// file's total columns.
	            	long totalMinutes = ClockTimeUtils.calculateTotalWorkMinutes(clockPunchInMillis, clockPunchOutMillis, true);
	            	cp.setTotalDayMinutes(totalMinutes);
            	}
            	else
            		cp.setPunchingOutTime(null);
        	}
        		
    		// Tag ID
        	cell = excelSheet.getCell(columns.TAG_IDX, row);
        	// The tag is read on the punch's last row, where export writes it.
        	parseAndAddTag(tagsNamesHM, tagsInFileHM, cp, cell.getContents());

    		// A break duration is read only for finished, non-absent punches in the paid layout
    		// that have no manual breaks.
    		if (!absenceCP && includeBreaks && cp.getManualBreaks() == null && !pendingCP){
            	// Break Duration
            	cell = excelSheet.getCell(columns.BREAK_DURATION_IDX, row);            
            	String breakDurStr = cell.getContents();
            	if (!breakDurStr.equals("")){
            		parseAndAddBreakDuration(tagsHM, cp, breakDurStr);
            	}
            }

    		// Remark
        	cell = excelSheet.getCell(columns.REMARK_IDX, row);
        	String remark = cell.getContents();
        	// An empty remark cell leaves the punch's remark unset.
        	if (!remark.equals(""))
	        	cp.setRemark(remark);
        		
        	// Open punches are dropped, but their presence is reported through the results flag.
        	if (pendingCP)
        		pendingCPExists = true;
        	else			
        		clockPunchesList.add(cp);
        	
        	// Moves to the first row of the next punch; this row's date cell decides whether the
        	// loop continues.
        	row++;
    		dateCell = excelSheet.getCell(columns.DATE_IDX, row);
        }
    	
        
        return new CPImportResults(clockPunchesList, tagsInFileHM, pendingCPExists);
    }
    
    /**
     * Opens the stream as a workbook, picks the column layout from the header width, validates the
     * headers and parses the first sheet. Every Exception becomes a CPImportResults with a
     * localized error message, and the workbook is closed in every case.
     */
    public static CPImportResults importClockPunchesFromExcel(InputStream inputStream){
        CPImportResults ret = null;
        Context c = PTApplication.getAppContext();

    	// Headers for the older layout and the current one; the older layout's length is the width
    	// threshold.
    	String[] oldReportHeaders = c.getResources().getStringArray(R.array.clockpunch_v1_column_names);
    	String[] newReportHeaders = c.getResources().getStringArray(R.array.clockpunch_column_names);
    	int total = oldReportHeaders.length;
        Workbook workbook = null;
        
		try{
			boolean includeBreaks;
			
			workbook = Workbook.getWorkbook(inputStream);

            // Getting the first sheet
            Sheet excelSheet = workbook.getSheet(0);
            
            CPExcelColumns columns;

            // Checks for the Headers
            boolean validHeaders = true;
            // A header row wider than the older header list is read as the current layout with
            // break columns; anything else uses the older layout without breaks.
            if (excelSheet.getRow(0).length > total){
            	includeBreaks = true;
            	columns = new CPPaidExcelColumns();
            	validHeaders = isValidHeaderTitles(excelSheet, newReportHeaders);
            	
            }
            else{
            	includeBreaks = false;
            	columns = new CPFreeExcelColumns();
            	validHeaders = isValidHeaderTitles(excelSheet, oldReportHeaders);
            }

            if (!validHeaders){
            	throw new FileWrongFormatException();
            }
            else{
            	ret = importClockPunchesFromSheet(c, excelSheet, includeBreaks, columns);
            }
        }
		catch (FileWrongFormatException e){
			// Format problems found by the header check or the row parsers end up here and give
			// the wrong-format message.
			ret = new CPImportResults(c.getString(R.string.import_wrong_format_error));
		}
		catch (BiffException e) {
			// jxl parse errors and I/O errors both give the file-read message.
			ret = new CPImportResults(c.getString(R.string.import_file_read_error));
			e.printStackTrace();
        } catch (IOException e) {
        	ret = new CPImportResults(c.getString(R.string.import_file_read_error));
			e.printStackTrace();
        } catch (Exception e) {
        	ret = new CPImportResults(c.getString(R.string.import_general_error));
			e.printStackTrace();
        } finally {
	        // The workbook exists only if opening succeeded, so the null check covers failures in
	        // getWorkbook.
	        if (workbook != null)
	        	workbook.close();
	        
        }
        return ret;
    }
	
}
