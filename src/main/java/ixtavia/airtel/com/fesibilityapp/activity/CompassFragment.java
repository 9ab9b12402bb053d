package ixtavia.airtel.com.fesibilityapp.activity;

import ixtavia.airtel.com.fesibilityapp.R;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * This fragment shows a rotating ImageView to show compass direction
 * 
 */
public class CompassFragment extends Fragment implements SensorEventListener {

	Context context;
	TextView headingText;

	private ImageView compassImage;// image of compass

	/**
	 * Holds the last applied rotation, which is the negated heading, so each animation starts
	 * where the previous one ended.
	 */
	private float currentDegree = 0f;// compass heading
	private SensorManager sensorManager;// Android sensor service

	private Activity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_compass, container,
				false);
		context = getActivity();
		compassImage = (ImageView) view.findViewById(R.id.imageViewCompass);

		headingText = (TextView) view.findViewById(R.id.tvHeading);

		// initialize compass sensor manager
		sensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// To stop sensor when not required
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered here and removed in onPause, so readings arrive only while the fragment is
		// resumed.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Get the angle
		float degree = Math.round(event.values[0]);

		// Set the heading text
		headingText.setText(Float.toString(degree));

		// Rotate the compass image
		RotateAnimation rotation = new RotateAnimation(currentDegree, -degree,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		rotation.setDuration(210);
		// Keeps the image at the end angle instead of snapping back when the animation finishes.
		rotation.setFillAfter(true);
		compassImage.startAnimation(rotation);

		// Store to save animation start degree for next rotate animation
		currentDegree = -degree;

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

}
