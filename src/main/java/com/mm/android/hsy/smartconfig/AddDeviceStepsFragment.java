/*
 * Hosts the four-step progress bar of the add-device flow and starts the flow by putting step one
 * into the fragment_comment container. Step fragments find this instance by TAG and call setStep
 * to recolour the icons, labels and connector lines. They can also call replaceChildFragment to
 * swap the content. setStep only works after onCreateView has filled the view fields.
 */
package com.mm.android.hsy.smartconfig;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.gzyd.R;

public class AddDeviceStepsFragment extends Fragment {
	/**
	 * Lookup tag used with findFragmentByTag by the step fragments. The fragment must be added
	 * under this tag for those lookups to find it.
	 */
	public static final String TAG = "STEP";
	public static final String CODE = "CODE";

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AddDeviceStep1Fragment mAddDeviceStep1Fragment = new AddDeviceStep1Fragment();
		// The step fragments receive this fragment's arguments, so data given to the flow reaches
		// every step.
		mAddDeviceStep1Fragment.setArguments(this.getArguments());
		// Uses getFragmentManager, not the child manager, so step one lands in a container of the
		// enclosing manager, as replaceChildFragment below and the step fragments do.
		getFragmentManager().beginTransaction().replace(R.id.fragment_comment, mAddDeviceStep1Fragment).commit();
	}

	/**
	 * These fields are null until onCreateView runs, and setStep dereferences them without a
	 * check.
	 */
	private ImageView step1_img;
	private ImageView step2_img;
	private ImageView step3_img;
	private ImageView step4_img;
	private TextView step1_tx;
	private TextView step2_tx;
	private TextView step3_tx;
	private TextView step4_tx;
	private ImageView step1_line;
	private ImageView step2_line;
	private ImageView step3_line;


	/**
	 * Steps before position get the done icon, the current step gets an orange numbered icon, and
	 * later steps get gray ones. Labels up to and including position use colour 666666, the rest
	 * bbbbbb. The line after step n is orange only when n is below position. For position 3: icons
	 * done, done, orange3, gray4, and lines orange, orange, gray. Values outside 1 to 4 change
	 * nothing.
	 */
	public void setStep(int position) {
		switch (position) {
		case 1:
			step1_img.setImageResource(R.drawable.orange1);
			step2_img.setImageResource(R.drawable.gray2);
			step3_img.setImageResource(R.drawable.gray3);
			step4_img.setImageResource(R.drawable.gray4);
			

			step1_tx.setTextColor(getResources().getColor(R.color.lc_color_666666));
			step2_tx.setTextColor(getResources().getColor(R.color.lc_color_bbbbbb));
			step3_tx.setTextColor(getResources().getColor(R.color.lc_color_bbbbbb));
			step4_tx.setTextColor(getResources().getColor(R.color.lc_color_bbbbbb));
			
			step1_line.setImageResource(R.drawable.line_gray);
			step2_line.setImageResource(R.drawable.line_gray);
			step3_line.setImageResource(R.drawable.line_gray);

			break;
		case 2:
			step1_img.setImageResource(R.drawable.done);
			step2_img.setImageResource(R.drawable.orange2);
			step3_img.setImageResource(R.drawable.gray3);
			step4_img.setImageResource(R.drawable.gray4);

			step1_tx.setTextColor(getResources().getColor(R.color.lc_color_666666));
			step2_tx.setTextColor(getResources().getColor(R.color.lc_color_666666));
			step3_tx.setTextColor(getResources().getColor(R.color.lc_color_bbbbbb));
			step4_tx.setTextColor(getResources().getColor(R.color.lc_color_bbbbbb));
			
			
			step1_line.setImageResource(R.drawable.line_orange);
			step2_line.setImageResource(R.drawable.line_gray);
			step3_line.setImageResource(R.drawable.line_gray);

			break;
		case 3:
			step1_img.setImageResource(R.drawable.done);
			step2_img.setImageResource(R.drawable.done);
			step3_img.setImageResource(R.drawable.orange3);
			step4_img.setImageResource(R.drawable.gray4);

			
			step1_tx.setTextColor(getResources().getColor(R.color.lc_color_666666));
			step2_tx.setTextColor(getResources().getColor(R.color.lc_color_666666));
			step3_tx.setTextColor(getResources().getColor(R.color.lc_color_666666));
			step4_tx.setTextColor(getResources().getColor(R.color.lc_color_bbbbbb));
			
			step1_line.setImageResource(R.drawable.line_orange);
			step2_line.setImageResource(R.drawable.line_orange);
			step3_line.setImageResource(R.drawable.line_gray);

			break;
		case 4:
			step1_img.setImageResource(R.drawable.done);
			step2_img.setImageResource(R.drawable.done);
			step3_img.setImageResource(R.drawable.done);
			step4_img.setImageResource(R.drawable.done);


			step1_tx.setTextColor(getResources().getColor(R.color.lc_color_666666));
			step2_tx.setTextColor(getResources().getColor(R.color.lc_color_666666));
			step3_tx.setTextColor(getResources().getColor(R.color.lc_color_666666));
			step4_tx.setTextColor(getResources().getColor(R.color.lc_color_666666));
			
			step1_line.setImageResource(R.drawable.line_orange);
			step2_line.setImageResource(R.drawable.line_orange);
			step3_line.setImageResource(R.drawable.line_orange);

			break;
		}

	}

	/**
	 * Nothing happens when this fragment is detached or f is null. commitAllowingStateLoss lets a
	 * replace issued after the activity saved its state go through instead of throwing, at the
	 * cost of that change not being restored.
	 */
	public void replaceChildFragment(Fragment f) {
		if (isAdded() && null != f) {
			getFragmentManager().beginTransaction().replace(R.id.fragment_comment, f).commitAllowingStateLoss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_adddevice_steps, container, false);
		step1_img = (ImageView) mView.findViewById(R.id.step1_img);
		step2_img = (ImageView) mView.findViewById(R.id.step2_img);
		step3_img = (ImageView) mView.findViewById(R.id.step3_img);
		step4_img = (ImageView) mView.findViewById(R.id.step4_img);
		step1_tx = (TextView) mView.findViewById(R.id.step1_tx);
		step2_tx = (TextView) mView.findViewById(R.id.step2_tx);
		step3_tx = (TextView) mView.findViewById(R.id.step3_tx);
		step4_tx = (TextView) mView.findViewById(R.id.step4_tx);
		step1_line= (ImageView) mView.findViewById(R.id.step1_line);
		step2_line=(ImageView) mView.findViewById(R.id.step2_line);
		step3_line=(ImageView) mView.findViewById(R.id.step3_line);
		return mView;
	}

}
