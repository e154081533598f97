/*
 * Launcher screen: its button asks the system for any image through ACTION_GET_CONTENT, and the
 * Uri that comes back is passed to ColorActivity as its intent data.
 */
package com.Evtezo.ClothColorChanger.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.Evtezo.ClothColorChanger.R;

/**
 * The launcher: picks a photo and opens it in ColorActivity.
 */
public class MainActivity extends BaseActivity {
    /**
     * Request code that onActivityResult checks to recognise the result of the image pick.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_Pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a Uri moves on; cancelling or an empty result leaves
        // the user on this screen.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            startActivity(new Intent(this, ColorActivity.class).setData(data.getData()));
        }
    }
}
