/*
 * Shows one of three issue screens, chosen by the integer "msg" extra, which indexes the images
 * and msg arrays together: 0 for no internet, 1 for an update, 2 for an unreachable server. Only
 * index 1 keeps the update button, which opens the app's store page; every other value hides it.
 */
package client.com.hoacpack;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class IssuesActivity extends AppCompatActivity {


    private ImageView imageView;
    private TextView textViewMsg;
    private Button btupdateapk;

    /**
     * Kept in the same order as msg, so one index picks the matching image and text.
     */
    private int images[] = {
            R.drawable.no_internet,
            R.drawable.no_update,
            R.drawable.no_server
    };

    private String msg[] = {"Please check your internet connection !!" ,"Our new  update is available on playstore. Click on update and enjoy our service \nThank You !!" ,"Unable to reach the server !!\nPlease try again later."};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issues);

        imageView = (ImageView) findViewById(R.id.imageView);
        textViewMsg = (TextView) findViewById(R.id.textViewMsg);
        btupdateapk = (Button) findViewById(R.id.bt_update_apk);

        Bundle b = getIntent().getExtras();
        // The extra must be present and in the range 0 to 2 to index both arrays.
        int value = b.getInt("msg");

        textViewMsg.setText(msg[value]);
        imageView.setImageResource(images[value]);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // In the update case the image is hidden and the button stays visible.
        if(value==1){
            imageView.setVisibility(View.GONE);
            btupdateapk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=client.com.hoacpack")));
                }
            });
        }else {
            btupdateapk.setVisibility(View.GONE);
        }
    }
}
