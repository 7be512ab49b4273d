/*
 * Holds a booking's patient record as read-only data. Every field of the outer class and of its
 * three nested classes is private, with a getter and no setter, so nothing here changes a record
 * once it is built. Dates and flags stay raw strings, with no parsing or checks.
 */
package cn.welnenia.medilinks.data.bean.booking;

/**
 * The patient record of a booking, grouped as the booking form sends it: the patient
 * (sickOther), the treatment (treatOther) and the medical record (recordOther). isInhospital,
 * hasOperation and recordType are numeric strings.
 */
public class Record {
    private String sickName;
    private String sickBirthDay;
    /**
     * No default is set, so this stays null if the source holds no patient group; check it before
     * reading its fields.
     */
    private SickOtherInfo sickOther;
    private String treatedDate;
    private String treatedHospital;
    private String treatedDept;
    private String isInhospital;
    private String hasOperation;
    /**
     * Like sickOther, this is null when no treatment group was given.
     */
    private TreatOtherInfo treatOther;
    private String recordName;
    private String recordDate;
    private String recordType;
    /**
     * Null when no medical-record group was given, and then getPictures cannot be reached through
     * it.
     */
    private RecordOtherInfo recordOther;

    public String getSickName() {
        return sickName;
    }

    public String getSickBirthDay() {
        return sickBirthDay;
    }

    public SickOtherInfo getSickOther() {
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

    public String getIsInhospital() {
        return isInhospital;
    }

    public String getHasOperation() {
        return hasOperation;
    }

    public TreatOtherInfo getTreatOther() {
        return treatOther;
    }

    public String getRecordName() {
        return recordName;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public String getRecordType() {
        return recordType;
    }

    public RecordOtherInfo getRecordOther() {
        return recordOther;
    }

    /**
     * The nested classes are static, so each can be built without an enclosing Record.
     */
    public static class SickOtherInfo {
        private String root;
        private String age;
        private String career;
        private String infection;
        private String surgical;
        private String allergic;
        private String transfusion;

        public String getRoot() {
            return root;
        }

        public String getAge() {
            return age;
        }

        public String getCareer() {
            return career;
        }

        public String getInfection() {
            return infection;
        }

        public String getSurgical() {
            return surgical;
        }

        public String getAllergic() {
            return allergic;
        }

        public String getTransfusion() {
            return transfusion;
        }
    }

    /**
     * Strategy, result and memo are free text, kept as sent.
     */
    public static class TreatOtherInfo {
        private String strategy;
        private String result;
        private String memo;

        public String getStrategy() {
            return strategy;
        }

        public String getResult() {
            return result;
        }

        public String getMemo() {
            return memo;
        }
    }

    /**
     * The memo here belongs to the medical record and is separate from TreatOtherInfo's memo.
     */
    public static class RecordOtherInfo {
        private String memo;
        // comma-joined image URLs
        private String pictures;

        public String getMemo() {
            return memo;
        }

        public String getPictures() {
            return pictures;
        }
    }
}
