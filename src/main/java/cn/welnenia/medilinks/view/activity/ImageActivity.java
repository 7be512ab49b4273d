/*
 * Displays one image full screen and closes when the root view is tapped. The "url" extra is read
 * first as a string URL, and only if that is empty is the same key read as an int drawable id.
 * Glide then loads whichever one is present, scaled with fitCenter to fit inside the view.
 */
package cn.welnenia.medilinks.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.welnenia.medilinks.R;

import com.bumptech.glide.Glide;

public class ImageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * One key carries either form of the extra: a string URL or an int resource id.
     */
    public static final String INTENT_URL = "url";
    private ImageView mIvContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        findViewById(R.id.activity_image).setOnClickListener(this);
        mIvContent = (ImageView) findViewById(R.id.activity_image_content);
        String url = getIntent().getStringExtra(INTENT_URL);
        // 0 means no resource, so with neither extra set nothing is loaded and the view stays
        // empty.
        int resId = 0;
        if (TextUtils.isEmpty(url)) {
            resId = getIntent().getIntExtra(INTENT_URL, 0);
        }

        if (!TextUtils.isEmpty(url)) {
            Glide.with(this)
                    .load(url)
                    .fitCenter()
                    .into(mIvContent);
        } else if (resId != 0) {
            Glide.with(this)
                    .load(resId)
                    .fitCenter()
                    .into(mIvContent);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.activity_image) {
            finish();
        }
    }
}
