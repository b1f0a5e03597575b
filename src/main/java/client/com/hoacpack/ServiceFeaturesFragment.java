/*
 * Shows six drawables in turn in an ImageSwitcher, advancing every 2.5 seconds with slide
 * animations. onAttach starts the cycle by posting a Runnable on the main looper that calls
 * nextImage and reposts itself, and onDetach removes it. The runnable and the view share count and
 * myImageSwitcher.
 */
package client.com.hoacpack;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

public class ServiceFeaturesFragment extends Fragment {

    private ImageSwitcher myImageSwitcher;

    /**
     * Index into images of the picture now shown; both switcher views start with ic_1, which is
     * index 0, so the first switch shows ic_2.
     */
    private int count = 0;

    int[] images = {R.drawable.ic_1,R.drawable.ic_2,R.drawable.ic_3,R.drawable.ic_4,R.drawable.ic_5,
                    R.drawable.ic_6};

    private Fragment fragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_service_features, container, false);

        myImageSwitcher = (ImageSwitcher) view.findViewById(R.id.imageSwitcher);

        // The factory builds the two views the switcher alternates between; each starts with ic_1
        // and fills its parent.
        myImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView myView = new ImageView(getActivity());
                myView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                myView.setImageResource(R.drawable.ic_1);
                return myView;
            }
        });

        // The old image slides out to the right while the new one slides in from the left.
        Animation outAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
        Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);

        myImageSwitcher.setOutAnimation(outAnimation);
        myImageSwitcher.setInAnimation(inAnimation);

        return view;
    }

    /**
     * Both are kept so onDetach can remove the runnable that is still queued.
     */
    Handler h;
    Runnable r;

    void nextImage(){
        count = count + 1;
        // Wraps the index: 5 becomes 6, which equals the length, so it resets to 0 and ic_1
        // follows ic_6.
        if(count==images.length)
            count = 0;
        myImageSwitcher.setImageResource(images[count]);
    }

    void callHandler(){
        h = new Handler(Looper.getMainLooper());
        // Posted rather than called directly, so the first nextImage runs only after the current
        // main-thread message has finished.
        h.post(r = new Runnable()
        {
            @Override
            public void run()
            {
                nextImage();
                // Reposts itself 2500 ms ahead on the uptime clock, which does not advance during
                // deep sleep.
                h.postAtTime(this, SystemClock.uptimeMillis() + 2500);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callHandler();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        h.removeCallbacks(r);
        // Clears every callback and message still queued on h, so the slideshow loop stops.
        h.removeCallbacksAndMessages(null);
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
