/*
 * Shows per-note pitch data on a LineChart in one of two modes, chosen by an intent extra and
 * stored in ResultActivityHelper: detection results, or a note pitch curve that can be viewed and
 * edited. drawCurves builds the chart data sets from the helper's arrays. Chart taps
 * (onValueSelected) and the arrow buttons set curKeyIndex, and showDetails prints that note's text
 * line. The option sheet switches between the temperament and pitch views or enters an edit mode.
 * Plus/minus then change the helper's preset through modifyCurveVal. The done button either
 * finishes or asks whether to apply or discard the edits.
 */
package com.lanririx.strober;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanririx.txcorelib.TxCore;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.hb.dialog.myDialog.ActionSheetDialog;

import java.util.ArrayList;
import java.util.Objects;

//结果界面  包含两种功能：
//1、正常显示测试结果
// 2、编辑基准音高（Strobe效应）
public class ResultActivity extends BaseActivity
        implements OnChartValueSelectedListener {
    /**
     * Intent extra key holding the ResultActivityHelper mode; onCreate reads it and defaults to
     * showing detection results.
     */
    public final static String Entance_Type = "ResultActivity Entance Type";

    /**
     * Owns all curve data and the show-result/edit mode; every redraw and detail line reads from
     * it.
     */
    ResultActivityHelper mHelper = new ResultActivityHelper();

    TextView titleTextView;
    TextView detailsTextView;
    Button optionButton;
    Button stepSelectionButton;    // adjust curve step
    Button minusButton;
    Button plusButton;
    ImageButton leftButton;
    ImageButton rightButton;

    /**
     * One-based note index shared by showDetails, stepHighlight and modifyCurveVal; showDetails
     * clamps it to 1..getSoundNoteNum().
     */
    int curKeyIndex = 1;   //adjust curve current note

    //Note pitch curve modify mode
    public final static int CurveEditMode_EditCurveVal = 0;   //adjust curve again  edit bas value
    /**
     * In this mode plus/minus pass only the sign of the step to the helper, not its size.
     */
    public final static int CurveEditMode_EditCurveHar = 1;   //adjust curve again  edit harmonic
    public final static int CurveEditMode_EditNone = 2;   //default
    /**
     * Controls which buttons are visible and what modifyCurveVal changes; it is only changed
     * through setCurveEditMode.
     */
    int curveEditMode = CurveEditMode_EditNone;

    /**
     * Set only from the option sheet outside result mode; when true the pitch curve is not drawn,
     * the harmonic label is hidden and the frequency is divided down by the harmonic.
     */
    boolean showTemperementOnly = false;        // show temperament curve or base value curve

    /**
     * Cleared by every setCurveEditMode call, so only changes made since entering the current edit
     * mode trigger the apply/discard sheet.
     */
    boolean isCurveModified = false;     // if curve modified   to show  apply dialog.
    /**
     * Signed increment used by plus/minus in value mode; pressStepSelectionButton sets it to 1.0,
     * 0.1 or 0.01.
     */
    float AdjustCurveStep = 0.1f;  // adjust curve step

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Mode must be read from the intent before findViews, because findViews chooses the title
        // from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Objects.requireNonNull(getSupportActionBar()).hide();

        mHelper.setStretchEditMode(getIntent().getIntExtra(Entance_Type, ResultActivityHelper.EditCurveMode_ShowDetectResults));

        findViews();
        initSetChart();
        // Note detail line and arrow buttons stay hidden until a chart value is first selected.
        showSelectKeyOperations(false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on each return to the activity, for example back from HelpActivity, hiding any
        // stale detail line before the chart is rebuilt.
        detailsTextView.setVisibility(View.INVISIBLE);
        // Back from help while editing, the edit buttons stay.
        if (curveEditMode == CurveEditMode_EditNone) {
            stepSelectionButton.setVisibility(View.INVISIBLE);
            minusButton.setVisibility(View.INVISIBLE);
            plusButton.setVisibility(View.INVISIBLE);
        }

        // false skips chart.invalidate because the chart has not been drawn yet.
        drawCurves(false);
    }

    private void findViews() {
        detailsTextView = findViewById(R.id.value_textView);
        titleTextView = findViewById(R.id.resulttitle_textView);
        optionButton = findViewById(R.id.option_button);

        stepSelectionButton = findViewById(R.id.button_select_step);
        minusButton = findViewById(R.id.minus_button);
        plusButton = findViewById(R.id.plus_button);
        leftButton = findViewById(R.id.keydown_imageButton);
        rightButton = findViewById(R.id.keyup_imageButton);

        // Initial title only; setViewTitle replaces it once an edit mode or display toggle
        // happens.
        if (mHelper.isShowResult()) {
            ((TextView) findViewById(R.id.resulttitle_textView)).setText(R.string.Curve_title_results);
        } else {
            ((TextView) findViewById(R.id.resulttitle_textView)).setText(R.string.note_pitch);
        }
    }

    //调整音高基准数据   modify adjust note pitch base value
    private void modifyCurveVal(float step) {
        // Covers presses that arrive while no edit mode is active.
        if (curveEditMode == CurveEditMode_EditNone)
            return;

        if (curveEditMode == CurveEditMode_EditCurveVal) {
            // Value mode adds the signed step to the current note's preset and leaves the harmonic
            // unchanged (0).
            mHelper.modifyPreset(curKeyIndex, step, (short) 0);
        } else {
            // Harmonic mode sends only a direction: a step of -0.01 and one of -1.0 both become
            // -1.
            int signal = 1;
            if (step < 0) {
                signal = -1;
            }
            mHelper.modifyPreset(curKeyIndex, 0, (short) signal);
        }
        // Redraw, refresh the text line and flag the change, so that editCurveDone will ask before
        // leaving.
        drawCurves(true);
        showDetails(curKeyIndex);
        isCurveModified = true;
    }

    // modify note pitch
    private boolean updateNotePitch() {
        // Saving applies only to the pitch curve; result mode has nothing to store.
        if (!mHelper.isShowResult()) {
            // uopdate new note pitch,    not result
            mHelper.saveStretch();
        }

        return true;
    }

    //退出图形编辑。 完成   exit editor
    private void editCurveDone() {

        // Outside result mode the done button has two stages: the first press leaves an active
        // edit mode, and a press with no edit mode active closes the activity.
        if (!mHelper.isShowResult()) {

            if ((curveEditMode == CurveEditMode_EditCurveHar) ||
                    (curveEditMode == CurveEditMode_EditCurveVal)) {

                // 需要询问是否保存音高图形的修改    prompt to save
                if (isCurveModified == false) {
                    // Nothing changed, so the sheet is skipped and the view returns straight to
                    // the plain curve.
                    setCurveEditMode(CurveEditMode_EditNone);
                    return;
                }

                // 询问是否保存音高图形的修改    prompt to save
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this).builder()
                        .setTitle(getString(R.string.modify_note_pitch_apply_or_discard));


                // Apply keeps the helper's edited preset and saves it via saveStretch before
                // leaving edit mode.
                actionSheetDialog.addSheetItem(getString(R.string.modify_note_pitch_yes), null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (!updateNotePitch()) {
                                    Log.e("保存修改：", "错误!");
                                }
                                setCurveEditMode(CurveEditMode_EditNone);
                            }
                        })

                        .addSheetItem(getString(R.string.modify_note_pitch_no), null,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // Discard makes the helper restore its current instrument
                                        // data, then redraws so the chart drops the edited points.
                                        mHelper.restoreCurInstrument();
                                        setCurveEditMode(CurveEditMode_EditNone);
                                        drawCurves(true);
                                    }
                                });
                actionSheetDialog.show();
                return;
            }

            finish();
            return;
        }

        if (mHelper.isShowResult()) {
            finish();
        }
    }

    /**
     * Title priority: result mode first, then temperament-only shows the helper's temperament
     * name, otherwise an edit mode title overrides the plain pitch title.
     */
    private void setViewTitle() {
        if (mHelper.isShowResult()) {
            titleTextView.setText(R.string.Curve_title_results);
        } else {
            if (showTemperementOnly) {
                titleTextView.setText(mHelper.getTemperamentName());
            } else {
                titleTextView.setText(R.string.Curve_title_Note_Pitch);

                if (curveEditMode == CurveEditMode_EditCurveVal) {
                    titleTextView.setText(R.string.edit_note_pitch_values);
                } else if (curveEditMode == CurveEditMode_EditCurveHar) {
                    titleTextView.setText(R.string.edit_detected_harmonics);
                }
            }
        }
    }

    /**
     * Builds the line as index(name), harmonic, frequency and cents deviation. For example, an
     * out-of-range index of 0 becomes 1, and one past getSoundNoteNum() becomes the last note.
     */
    private void showDetails(int keyIndex) {
        curKeyIndex = keyIndex;

        int soundNoteNum = mHelper.getSoundNoteNum();
        if (keyIndex < 1) {
            curKeyIndex = 1;
        } else if (curKeyIndex > soundNoteNum) {
            curKeyIndex = soundNoteNum;
        }

        String sIndex, sHar, sHz, sDevi;

        String KeyStr = mHelper.getNoteName((short) curKeyIndex);
        sIndex = String.format(" %2d(%s) ", curKeyIndex, KeyStr);
        // A two-character note name gets one extra space so the fields after it stay aligned.
        if (KeyStr.length() == 2) {
            sIndex += " ";
        }

        int detectedHarmonic = 0;
        if (mHelper.isShowResult()) {
            detectedHarmonic = mHelper.getDetectedPartial(curKeyIndex, this);
            float pitchDevi = mHelper.getDetectedDeviation(curKeyIndex);
            // Keys not yet detected show dashes in place of a deviation, since the helper has no
            // measured value for them.
            if (mHelper.isDetected(curKeyIndex)) {
                sDevi = String.format("%+6.2fc ", pitchDevi);
            } else {
                sDevi = "------  ";
            }
        } else {
            // Outside result mode the harmonic is the one used for detecting this note, and the
            // cents value comes from the temperament or the relative pitch curve, depending on the
            // current view.
            detectedHarmonic = mHelper.getDetectingHarmonic((short) curKeyIndex);
            float pitch = 0f;
            if (showTemperementOnly) {
                pitch = mHelper.getKeyTemperamentDeviation(curKeyIndex);
            } else {
                pitch = mHelper.getKeyRelativePitch((short) curKeyIndex);
            }
            sDevi = String.format("%+6.1fc ", pitch);
        }

        sHar = "";
        if (!showTemperementOnly)
            sHar = String.format("H%d ", detectedHarmonic);

        // The reference frequency belongs to the harmonic; in temperament-only view dividing by
        // the harmonic number gives the fundamental, e.g. 880 Hz at H2 shows 440 Hz.
        float harmonicRefHz = mHelper.getHarmonicRefFreq((short) curKeyIndex);
        if (showTemperementOnly) {
            harmonicRefHz = harmonicRefHz / detectedHarmonic;
        }

        sHz = "";

        // Fewer decimals for larger values keep the field seven characters wide: 12345.6, 1234.56,
        // 440.000, 27.5000.
        if (harmonicRefHz >= (10000)) {
            sHz = String.format("%7.1fHz ", harmonicRefHz);
        } else if (harmonicRefHz >= (1000)) {
            sHz = String.format("%7.2fHz ", harmonicRefHz);
        } else if (harmonicRefHz >= (100)) {
            sHz = String.format("%7.3fHz ", harmonicRefHz);
        } else {
            sHz = String.format("%7.4fHz ", harmonicRefHz);
        }

        detailsTextView.setVisibility(View.VISIBLE);
        String details = sIndex + sHar + sHz + sDevi;
        detailsTextView.setText(details);
    }

    /**
     * Has no effect in result mode. Otherwise it swaps the option button for plus/minus while
     * editing, shows the step button only in value mode, and updates title and details.
     */
    private void setCurveEditMode(int mode) {
        if (mHelper.isShowResult()) {
            return;
        }

        curveEditMode = mode;
        if (curveEditMode == CurveEditMode_EditNone) {
            minusButton.setVisibility(View.INVISIBLE);
            plusButton.setVisibility(View.INVISIBLE);
            optionButton.setVisibility(View.VISIBLE);

            stepSelectionButton.setVisibility(View.INVISIBLE);
        } else {
            optionButton.setVisibility(View.INVISIBLE);
            minusButton.setVisibility(View.VISIBLE);
            plusButton.setVisibility(View.VISIBLE);

            if (curveEditMode == CurveEditMode_EditCurveVal) {
                stepSelectionButton.setVisibility(View.VISIBLE);
                // The same text as the step dialog gives: "1.0", "0.1" or "0.01".
                String selectStep = String.valueOf(AdjustCurveStep);
                stepSelectionButton.setText(selectStep);
            } else {
                stepSelectionButton.setVisibility(View.INVISIBLE);
            }
        }

        setViewTitle();
        showDetails(curKeyIndex);

        // Resets the modified flag whenever the mode changes, both on entering edit mode and after
        // apply or discard.
        isCurveModified = false;
    }

    private void stepHighlight(boolean goRight) {
        // Turned back on here because drawCurves switches markers off on every redraw.
        chart.setDrawMarkers(true);

        // second argument is the index of the data set to highlight, see drawCurves()
        if (mHelper.isShowResult()) {
            // In result mode the helper picks the next detected key, so keys without data are
            // skipped.
            curKeyIndex = mHelper.getNextDetectedKey(goRight, curKeyIndex);
            chart.highlightValue(curKeyIndex, 2);
        } else {
            // At either end of the keyboard the press is ignored and nothing is re-highlighted.
            if ((goRight == false) && (curKeyIndex == 1)) {
                return;
            }
            if ((goRight == true) &&
                    (curKeyIndex == mHelper.getSoundNoteNum())) {
                return;
            }

            if (goRight) {
                curKeyIndex++;
            } else {
                curKeyIndex--;
            }
            if (showTemperementOnly) {
                // In temperament-only view the pitch curve is absent, so the temperament set is at
                // index 1.
                chart.highlightValue(curKeyIndex, 1);
            } else {
                chart.highlightValue(curKeyIndex, 2);
            }
        }
    }

    /**
     * Shows or hides the detail text and both arrow buttons together.
     */
    private void showSelectKeyOperations(boolean show) {
        detailsTextView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        leftButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        rightButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    //响应帮助信息   show help
    public void pressHelpButton(View btn) {

        // Help content differs between result view and pitch-curve view.
        Intent intent = new Intent(this, HelpActivity.class);
        int helptype = HelpActivity.fromResultChart;
        if (!mHelper.isShowResult()) {
            helptype = HelpActivity.fromCheckNotePitchChart;
        }
        intent.putExtra(HelpActivity.Help_Type, helptype);
        startActivity(intent);
    }

    public void pressLeftButton(View leftbtn) {
        stepHighlight(false);
    }

    public void pressRightButton(View rightbtn) {
        stepHighlight(true);
    }

    public void pressPlusButton(View btn) {
        modifyCurveVal(AdjustCurveStep);
    }

    public void pressMinusButton(View btn) {
        modifyCurveVal(-AdjustCurveStep);
    }

    // response option button  on right top
    public void pressOptionButton(View btn) {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this).builder()
                .setTitle(getString(R.string.chart_operation_options));

        // Result mode offers only a reset; it clears detection in the helper and closes the
        // activity.
        if (mHelper.isShowResult()) {
            actionSheetDialog.addSheetItem(getString(R.string.reset_results), null,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            mHelper.resetDetect();
                            finish();
                        }
                    });
        } else {
            // Only the opposite view is offered, so the sheet acts as a toggle between temperament
            // and pitch curve.
            if (showTemperementOnly) {
                actionSheetDialog.addSheetItem(getString(R.string.show_note_pitch_action), null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                showTemperementOnly = false;
                                drawCurves(true);
                                showDetails(curKeyIndex);
                                setViewTitle();
                            }
                        });
            } else {
                actionSheetDialog.addSheetItem(getString(R.string.show_temperament_action), null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                showTemperementOnly = true;
                                drawCurves(true);
                                showDetails(curKeyIndex);
                                setViewTitle();
                            }
                        });

                actionSheetDialog.addSheetItem(getString(R.string.edit_note_pitch_val), null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Entering value edit shows plus/minus and the step button,
                                // labelled with the current AdjustCurveStep.
                                setCurveEditMode(CurveEditMode_EditCurveVal);
                            }
                        });

                // Harmonic editing is offered only when SettingsHelper.isLowPrecise() returns
                // false.
                if (!SettingsHelper.isLowPrecise()) {
                    actionSheetDialog.addSheetItem(getString(R.string.edit_detected_harmonic), null,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    setCurveEditMode(CurveEditMode_EditCurveHar);
                                }
                            });
                }

                actionSheetDialog.addSheetItem(getString(R.string.Reset_note_pitch), null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Resets the helper's preset and redraws, but leaves any active
                                // edit mode and the modified flag as they are.
                                mHelper.resetPreset();
                                drawCurves(true);
                                showDetails(curKeyIndex);
                            }
                        });
            }

        }
        actionSheetDialog.show();
    }

    /**
     * Each choice sets the step and the button label together, so the label always matches the
     * value used by plus/minus.
     */
    public void pressStepSelectionButton(View btn) {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this).builder()
                .setTitle(getString(R.string.stpe_selection_options));

        actionSheetDialog.addSheetItem("1.0", null,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        AdjustCurveStep = 1.0f;
                        stepSelectionButton.setText("1.0");
                    }
                })
                .addSheetItem("0.1", null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                AdjustCurveStep = 0.1f;
                                stepSelectionButton.setText("0.1");
                            }
                        })

                .addSheetItem("0.01", null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                AdjustCurveStep = 0.01f;
                                stepSelectionButton.setText("0.01");
                            }
                        });

        actionSheetDialog.show();
    }

    private LineChart chart;

    /**
     * Chart setup done once from onCreate: axes on both sides, dragging allowed but no zooming,
     * this activity as selection listener, and MyChartMarker for the highlighted value.
     */
    private void initSetChart() {
        chart = findViewById(R.id.view_result);
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setDrawBorders(false);

        chart.getAxisLeft().setEnabled(true);
        chart.getAxisLeft().setDrawAxisLine(true);
        chart.getAxisLeft().setTextColor(Color.rgb(123, 123, 123));

        chart.getAxisRight().setEnabled(true);
        chart.getAxisRight().setDrawAxisLine(true);
        chart.getAxisRight().setTextColor(Color.rgb(123, 123, 123));

        chart.getAxisRight().setDrawGridLines(false);

        chart.getXAxis().setDrawAxisLine(true);
        chart.getXAxis().setDrawLabels(true);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);//设置X轴位置
        chart.getXAxis().setDrawGridLines(false);// 隐藏X轴坐标线
        chart.getXAxis().setTextColor(Color.rgb(123, 123, 123));

        chart.setBackgroundColor(getColor(R.color.chart_background));

        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false);
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);

        MyChartMarker mchartMarker = new MyChartMarker(this, R.layout.activity_marker);
        mchartMarker.setChartView(chart);
        chart.setMarker(mchartMarker);
    }

    /**
     * Rebuilds every data set from the helper in a fixed order that stepHighlight relies on for
     * highlight indices.
     */
    private void drawCurves(boolean refreshChart) {
        int KeyNum = mHelper.getSoundKeyNumber();


        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        // data at 0--axis
        ArrayList<Entry> zeroValues = new ArrayList<>();
        // The zero line runs from x=0 to KeyNum+1 so it spans past the first and last key; e.g. 88
        // keys give a line from 0 to 89.
        zeroValues.add(new Entry(0, 0));
        zeroValues.add(new Entry(KeyNum + 1, 0));
        LineDataSet zeroSet = new LineDataSet(zeroValues, "0");
        zeroSet.setLineWidth(1.5f);
        zeroSet.setColor(Color.rgb(123, 123, 123));
        zeroSet.setDrawValues(false);
        zeroSet.setDrawCircles(false);
        dataSets.add(zeroSet);


        // temperament curve  if in result showing mode,   ingore temperament curve
        if (!mHelper.isShowResult()) {
            float[] tempercurve = mHelper.getAllKeyTemperamentDeviation();        // temperament curve
            ArrayList<Entry> yValues = new ArrayList<Entry>();
            // Keys are plotted at x = array index + 1, so x matches the one-based key numbers used
            // by curKeyIndex.
            for (int iIndex = 1; iIndex <= tempercurve.length; iIndex++) {
                yValues.add(new Entry(iIndex, tempercurve[iIndex - 1]));
            }

            LineDataSet set1 = new LineDataSet(yValues, "temperament");//设置标签
            set1.setLineWidth(1.2f);   // "线宽"
            set1.setCircleHoleRadius(2.2f);   // 显示的圆形大小
            set1.setDrawCircleHole(true);
            set1.setDrawCircles(true);

            int lineColor = getColor(R.color.chart_tempercurveline);//折线颜色
            set1.setColor(lineColor);//线条颜色
            set1.setCircleColor(lineColor);//圆点颜色
            set1.setCircleHoleColor(lineColor);//圆点圆心的颜色  同圆点的颜色，表现为空心圆
            set1.setDrawValues(false);//是否在拐点处显示数据
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);//cubic: 设置曲线折线的模式
            dataSets.add(set1);
        }

        TxCore.JTxIntIntFloatStruct[] adjustcurve = mHelper.getAllKeyPitchDevaition(); // 调音图形
        // With no pitch data the method returns before setData, so the chart keeps whatever data
        // it had before.
        if (adjustcurve.length == 0)
            return;

        if (!showTemperementOnly) {
            ArrayList<Entry> yValues = new ArrayList<Entry>();
            for (int iIndex = 1; iIndex <= adjustcurve.length; iIndex++) {
                yValues.add(new Entry(iIndex, adjustcurve[iIndex - 1].txFloat));
            }
            LineDataSet set1 = new LineDataSet(yValues, "preset curve");//设置标签
            set1.setLineWidth(1.2f);   // "线宽"
            set1.setCircleHoleRadius(2.2f);   // 显示的圆形大小

            // Point circles are drawn only in pitch view, where single points are selected for
            // editing; in result mode the curve is a plain line under the detected points.
            if (!mHelper.isShowResult()) {
                set1.setDrawCircleHole(true);
                set1.setDrawCircles(true);
            } else {
                set1.setDrawCircleHole(false);
                set1.setDrawCircles(false);
            }

            int lineColor = getColor(R.color.chart_tuningcurveline);//折线颜色
            set1.setColor(lineColor);//线条颜色
            set1.setCircleColor(lineColor);//圆点颜色
            set1.setCircleHoleColor(lineColor);//圆点圆心的颜色  同圆点的颜色，表现为空心圆
            set1.setDrawValues(false);//是否在拐点处显示数据

            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);//cubic: 设置曲线折线的模式

            dataSets.add(set1);
        }

        // add detected keys to curve
        if (mHelper.isShowResult()) {
            TxCore.JTxIntFloatStruct[] detectedeKeys = mHelper.getDetectedKeys();

            if (detectedeKeys != null) {
                ArrayList<Entry> yValues = new ArrayList<Entry>();

                // x advances for every array element while only those with txInt > 0 get a point,
                // so undetected keys leave gaps and each point stays at its key's position.
                int key = 1;
                for (TxCore.JTxIntFloatStruct onekey : detectedeKeys) {
                    if (onekey.txInt > 0) {
                        yValues.add(new Entry(key, onekey.txFloat));
                    }
                    key++;
                }

                LineDataSet set1 = new LineDataSet(yValues, "detected keys");//设置标签
                set1.setLineWidth(1.2f);   // "线宽"

                set1.setCircleHoleRadius(4f);   // 显示的圆形大小

                set1.setDrawCircleHole(true);
                set1.setDrawCircles(true);
                set1.setValueTextSize(16f);

                int lineColor = getColor(R.color.chart_detectedkeys);//折线颜色
                set1.setColor(lineColor);//线条颜色
                set1.setCircleColor(lineColor);//圆点颜色
                set1.setCircleHoleColor(lineColor);//圆点圆心的颜色  同圆点的颜色，表现为空心圆
                set1.setDrawValues(false);//是否在拐点处显示数据

                // LINEAR rather than CUBIC_BEZIER, so segments run straight between the detected
                // points.
                set1.setMode(LineDataSet.Mode.LINEAR);//设置折线弯曲的模式
                dataSets.add(set1);
            }
        }

        LineData data = new LineData(dataSets);

        if (refreshChart) {
            chart.invalidate();
        }

        // Markers are hidden after each rebuild; stepHighlight turns them back on.
        chart.setDrawMarkers(false);
        chart.setData(data);
    }

    public void pressDoneButton(View btn) {
        editCurveDone();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i("Entry selected", e.toString());
        Log.i("LOW HIGH" ,"low: " + chart.getLowestVisibleX() + ", high: " + chart.getHighestVisibleX());
        Log.i("MIN MAX", "xMin: " + chart.getXChartMin() + ", xMax: " + chart.getXChartMax() + ", yMin: " + chart.getYChartMin() + ", yMax: " + chart.getYChartMax());

        if (detailsTextView.getVisibility() != View.VISIBLE)
        {
            showSelectKeyOperations(true);
        }

        if (leftButton.getVisibility() != View.VISIBLE)
        {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
        }
        // x is the one-based key number from drawCurves; it is limited to 1..88 here, and
        // showDetails then limits it further to the helper's note count.
        int showindex = (int) e.getX();
        if (showindex < 1)
            showindex = 1;
        if (showindex > 88) {
            showindex = 88;
        }
        showDetails(showindex);
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

}
