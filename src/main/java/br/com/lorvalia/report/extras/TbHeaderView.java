/*
 * Header view with a title and a subtitle TextView, both taken from its layout's children. The
 * child references are looked up again in onFinishInflate, once inflation has added the children.
 * bindTo then sets each text, or hides its view when the value is null or empty.
 */
package br.com.lorvalia.report.extras;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lorvalia.report.R;

public class TbHeaderView extends LinearLayout {

    TextView title;
    TextView subTitle;

    public TbHeaderView(Context context) {
        super(context);
        title = (TextView) findViewById(R.id.header_view_title);
        subTitle = (TextView) findViewById(R.id.header_view_sub_title);
    }

    public TbHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        title = (TextView) findViewById(R.id.header_view_title);
        subTitle = (TextView) findViewById(R.id.header_view_sub_title);
    }

    public TbHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        title = (TextView) findViewById(R.id.header_view_title);
        subTitle = (TextView) findViewById(R.id.header_view_sub_title);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TbHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        title = (TextView) findViewById(R.id.header_view_title);
        subTitle = (TextView) findViewById(R.id.header_view_sub_title);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Os filhos só existem depois da inflação do layout
        title = (TextView) findViewById(R.id.header_view_title);
        subTitle = (TextView) findViewById(R.id.header_view_sub_title);
    }
    /**
     * Shows only the title: the empty subtitle makes hideOrSetText hide the subtitle view.
     */
    public void bindTo(String title){
        bindTo(title, "");
    }
    /**
     * Both views follow the same rule, so bindTo("A", null) shows A and hides the subtitle.
     */
    public void bindTo(String title, String subTitle){
        hideOrSetText(this.title, title);
        hideOrSetText(this.subTitle, subTitle);
    }

    private void hideOrSetText(TextView textView, String value){
        // null and "" hide the view. A non-empty value sets the text and shows the view again.
        if(value == null || value.equals("")){
            textView.setVisibility(View.GONE);
        }else{
            textView.setText(value);
            textView.setVisibility(View.VISIBLE);
        }
    }
}
