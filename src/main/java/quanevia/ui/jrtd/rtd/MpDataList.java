/*
 * Stores monitor point rows as string arrays and fixes the meaning of each array position. The
 * constructor appends six field names to a vector in order and records each name's position as its
 * index. Those indices drive both the per-field getters and the table columns, so Name is 0,
 * Date/Time is 1 and so on up to iSample at 5.
 */
package quanevia.ui.jrtd.rtd;

import java.util.ArrayList;
import java.util.Vector;

/**
 * MpDataList class -- Monitoring Point storage       
 * Keeps a record of all data from database for a particular MP.
 * 
 */
public class MpDataList extends ArrayList<String[]>
{
    /**
     * These are instance constants, but getFieldName hands back these very objects, which lets
     * callers compare names by reference.
     */
    public final String NAME="Name";
    private int nameIndex_;
    public final String DATE="Date/Time";
    private int dateIndex_;
    public final String VALUE="Value";
    private int valueIndex_;
    public final String BLANKING="Blanking Flag";
    private int blankingIndex_;
    public final String VALIDITY="Validity";
    private int validityIndex_;
    public final String ISAMPLE="iSample";
    private int iSampleIndex_;
    /**
     * The order of this vector defines the column order and the array position that each getter
     * reads.
     */
    private Vector<String> fields_;
    private int nFields_;
    

    public MpDataList()
    {
        fields_=new Vector<String>();
        
        fields_.add(NAME);
        // Calling indexOf right after add yields the position just appended, 0 here because the
        // vector starts empty.
        nameIndex_ = fields_.indexOf(NAME);

        fields_.add(DATE);
        dateIndex_ = fields_.indexOf(DATE);

	fields_.add(VALUE);
        valueIndex_ = fields_.indexOf(VALUE);

	fields_.add(BLANKING);
        blankingIndex_ = fields_.indexOf(BLANKING);

	fields_.add(VALIDITY);
        validityIndex_ = fields_.indexOf(VALIDITY);

	fields_.add(ISAMPLE);
        iSampleIndex_ = fields_.indexOf(ISAMPLE);

        // This is six, since exactly six names are added above.
        nFields_ = fields_.size();
        
    }

    public int numFields() {
        return nFields_;
    }

    public int getNameIndex() {return nameIndex_;}
    public int getDateIndex() {return dateIndex_;}
    public int getValueIndex() {return valueIndex_;}
    public int getValidityIndex() {return validityIndex_;}
    public int getBlankingIndex() {return blankingIndex_;}
    public int getiSampleIndex() {return iSampleIndex_;}


    /**
     * Only the upper bound is checked; a negative index passes and Vector.get throws
     * ArrayIndexOutOfBoundsException instead.
     */
    public String getFieldName(int f) {

        if (f < nFields_)
            return fields_.get(f);
        else
            throw new RuntimeException("MpDataList.getFieldName(int): index value " +
                                       f + " greater than size " + nFields_);
    }
    
    public String getName(int i) {

        // Every getter below follows the same pattern: an index at or past size() raises a
        // RuntimeException naming the method, while a negative one falls through to ArrayList.get,
        // which throws IndexOutOfBoundsException.
        if (i < size()) {
            String entry[] = get(i);
            // Reads the name slot of the stored array, so each row must be at least as long as the
            // largest index used.
            return entry[nameIndex_];
        }
        else
            throw new RuntimeException("MpDataList.getName(int): index value " +
                                       i + " out of bounds.");
    }
    
    public String getDate(int i) {

        if (i < size()) {
            String entry[] = get(i);
            return entry[dateIndex_];
        }
        else
            throw new RuntimeException("MpDataList.getDate(int): index value " +
                                       i + " out of bounds.");
    }

    public String getValue(int i) {

        if (i < size()) {
            String entry[] = get(i);
            return entry[valueIndex_];    
        }
        else
            throw new RuntimeException("MpDataList.getValue(int): index value " +
                                       i + " out of bounds.");
    }

    public String getBlanking(int i) {

        if (i < size()) {
            String entry[] = get(i);
            return entry[blankingIndex_];    
        }
        else
            throw new RuntimeException("MpDataList.getBlanking(int): index value " +
                                       i + " out of bounds.");
    }

    public String getValidity(int i) {

        if (i < size()) {
            String entry[] = get(i);
            return entry[validityIndex_];    
        }
        else
            throw new RuntimeException("MpDataList.getValidity(int): index value " +
                                       i + " out of bounds.");
    }

    public String getiSample(int i) {

        if (i < size()) {
            String entry[] = get(i);
            return entry[iSampleIndex_];    
        }
        else
            throw new RuntimeException("MpDataList.getiSample(int): index value " +
                                       i + " out of bounds.");
    }
    

}
