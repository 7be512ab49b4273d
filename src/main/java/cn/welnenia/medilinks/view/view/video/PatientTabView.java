/*
 * Displays a patient's personal details and treatment record as labelled text lines inside a
 * scroll view. initView, called from each constructor, inflates the layout and caches fifteen text
 * views. setParams then copies fields from a PatientRecord into them, using the nested
 * SickOtherInfo and TreatOtherInfo objects for the history and treatment notes. Nothing is cleared
 * between calls, so a later record only overwrites the lines it actually sets.
 */
package cn.welnenia.medilinks.view.view.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.PatientRecord;
import cn.welnenia.medilinks.data.bean.booking.Record;

/**
 * 病人信息
 *
 */

public class PatientTabView extends ScrollView {
    private View mRootView;
    private TextView mPatientFirst;
    private TextView mPatientSecond;
    private TextView mPatientThird;
    private TextView mPatientForth;
    private TextView mPatientFifth;
    private TextView mPatientSixth;
    private TextView mPatientBirthday;
    private TextView mPatientJob;
    private TextView mTreatmentFirst;
    private TextView mTreatmentSecond;
    private TextView mTreatmentThird;
    private TextView mTreatmentForth;
    private TextView mTreatmentFifth;
    private TextView mTreatmentSixth;
    private TextView mTreatmentSeventh;

    public PatientTabView(Context context) {
        super(context);
        initView(context);
    }

    public PatientTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PatientTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_patient_tab, this, true);
        mPatientFirst = (TextView) mRootView.findViewById(R.id.patient_first);
        mPatientSecond = (TextView) mRootView.findViewById(R.id.patient_second);
        mPatientThird = (TextView) mRootView.findViewById(R.id.patient_third);
        mPatientForth = (TextView) mRootView.findViewById(R.id.patient_forth);
        mPatientFifth = (TextView) mRootView.findViewById(R.id.patient_fifth);
        mPatientSixth = (TextView) mRootView.findViewById(R.id.patient_sixth);
        mTreatmentFirst = (TextView) mRootView.findViewById(R.id.treatment_first);
        mTreatmentSecond = (TextView) mRootView.findViewById(R.id.treatment_second);
        mTreatmentThird = (TextView) mRootView.findViewById(R.id.treatment_third);
        mTreatmentForth = (TextView) mRootView.findViewById(R.id.treatment_forth);
        mTreatmentFifth = (TextView) mRootView.findViewById(R.id.treatment_fifth);
        mTreatmentSixth = (TextView) mRootView.findViewById(R.id.treatment_sixth);
        mTreatmentSeventh = (TextView) mRootView.findViewById(R.id.treatment_seventh);
        mPatientBirthday = (TextView) mRootView.findViewById(R.id.patient_birthday);
        mPatientJob = (TextView) mRootView.findViewById(R.id.patient_job);
    }

    /**
     * A null record changes nothing, so whatever was shown before stays on screen.
     */
    public void setParams(PatientRecord patientRecord) {
        if (patientRecord != null) {
            // Name, birth date, treatment date, hospital and department are concatenated directly
            // with no "无" (none) fallback, unlike the optional fields below.
            mPatientFirst.setText("姓名: " + patientRecord.getSickName());
            mPatientBirthday.setText("出生日期: " + patientRecord.getSickBirthDay());
            Record.SickOtherInfo sickOtherInfo = patientRecord.getSickOther();
            // When sickOtherInfo is null, the six history lines keep their previous text. Each
            // present field falls back to "无" when TextUtils.isEmpty reports null or empty, so an
            // empty allergy string yields "过敏史: 无".
            if (sickOtherInfo != null) {
                mPatientSecond.setText("籍贯: " + (TextUtils.isEmpty(sickOtherInfo.getRoot()) ? "无" : sickOtherInfo.getRoot()));
                mPatientJob.setText("职业: " + (TextUtils.isEmpty(sickOtherInfo.getCareer()) ? "无" : sickOtherInfo.getCareer()));
                mPatientThird.setText("传染病史: " + (TextUtils.isEmpty(sickOtherInfo.getInfection()) ? "无" : sickOtherInfo.getInfection()));
                mPatientForth.setText("手术外伤史: " + (TextUtils.isEmpty(sickOtherInfo.getSurgical()) ? "无" : sickOtherInfo.getSurgical()));
                mPatientFifth.setText("过敏史: " + (TextUtils.isEmpty(sickOtherInfo.getAllergic()) ? "无" : sickOtherInfo.getAllergic()));
                mPatientSixth.setText("输血史: " + (TextUtils.isEmpty(sickOtherInfo.getTransfusion()) ? "无" : sickOtherInfo.getTransfusion()));
            }
            mTreatmentFirst.setText("治疗时间: " + patientRecord.getTreatedDate());
            mTreatmentSecond.setText("治疗医院: " + patientRecord.getTreatedHospital());
            mTreatmentThird.setText("治疗科室: " + patientRecord.getTreatedDept());
            // Both flags treat 0 as no and any other value as yes, and both answers share one text
            // view: hasOperation 0 with isInhospital 2 gives "是否手术:否    是否住院: 是".
            mTreatmentForth.setText("是否手术:" + ((patientRecord.getHasOperation() == 0) ? "否" : "是") + "    是否住院: " + ((patientRecord.getIsInhospital() == 0) ? "否" : "是"));
            Record.TreatOtherInfo treatOtherInfo = patientRecord.getTreatOther();
            // Same rule as the history block: a null treatOtherInfo leaves the strategy, result
            // and memo lines unchanged, and empty values show "无".
            if (treatOtherInfo != null) {
                mTreatmentFifth.setText("诊治方案: " + (TextUtils.isEmpty(treatOtherInfo.getStrategy()) ? "无" : treatOtherInfo.getStrategy()));
                mTreatmentSixth.setText("诊治结果: " + (TextUtils.isEmpty(treatOtherInfo.getResult()) ? "无" : treatOtherInfo.getResult()));
                mTreatmentSeventh.setText("备注说明: " + (TextUtils.isEmpty(treatOtherInfo.getMemo()) ? "无" : treatOtherInfo.getMemo()));
            }
        }
    }
}
