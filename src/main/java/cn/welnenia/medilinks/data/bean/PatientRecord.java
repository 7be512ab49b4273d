/*
 * Holds one patient's illness and treatment details with getters only, so its values come from
 * deserialization; the two nested info objects reuse Record's types, while the operation and
 * in-hospital flags are kept as ints.
 */
package cn.welnenia.medilinks.data.bean;

import cn.welnenia.medilinks.data.bean.booking.Record;

/**
 * The patient record shown beside a recorded video. Unlike {@link Record}, its two flags are
 * numbers (0 = no).
 */
public class PatientRecord {
    private String sickName;
    private String sickBirthDay;
    private Record.SickOtherInfo sickOther;
    private String treatedDate;
    private String treatedHospital;
    private String treatedDept;
    /**
     * Compare against 0 rather than against 1, since 0 is the only value defined, as no.
     */
    private int hasOperation;
    private int isInhospital;
    private Record.TreatOtherInfo treatOther;

    public String getSickName() {
        return sickName;
    }

    public String getSickBirthDay() {
        return sickBirthDay;
    }

    public Record.SickOtherInfo getSickOther() {
        return sickOther;
    }

    public String getTreatedDate() {
        return treatedDate;
    }

    public String getTreatedHospital() {
        return treatedHospital;
    }

    public String getTreatedDept() {
        return treatedDept;
    }

    public int getHasOperation() {
        return hasOperation;
    }

    public int getIsInhospital() {
        return isInhospital;
    }

    public Record.TreatOtherInfo getTreatOther() {
        return treatOther;
    }
}
