/*
 * Shows a bottom sheet that lists corporate instructions for a journey and, when done is pressed,
 * opens the dashboard for that journey. onCreate reads the journey details and instruction strings
 * from the arguments, onAttach keeps the context, and onViewCreated builds the list and buttons
 * from them. The arguments must therefore be set before the sheet is shown.
 */
package app.driver.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.adapters.InstructionAdapter;
import app.journey.model.JourneyDetails;
import app.net.ItemSpacingDecoration;

import in.fenbenix.R;
import in.fenbenix.activities.DashboardActivity;

import java.util.ArrayList;
import java.util.Collection;

public class InstructionsBottomSheet extends BottomSheetDialogFragment {
    /**
     * Filled in onCreate and handed to the adapter in onViewCreated, so the adapter sees the
     * instructions from the arguments.
     */
    public ArrayList<String> instructions = new ArrayList<>();
    public RecyclerView instructionList;
    public InstructionAdapter instructionAdapter;
    public ImageView closeButton;
    public Context context;
    /**
     * Needed by the done button. Without the oStartJourneyDetails argument it stays null.
     */
    public JourneyDetails journeyDetails;
    public AppCompatButton doneButton;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        closeButton = view.findViewById(R.id.img_close);
        doneButton = view.findViewById(R.id.btnClose);
        instructionList = view.findViewById(R.id.recycler_instruction);

        instructionList.setHasFixedSize(true);
        instructionList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        instructionList.addItemDecoration(new ItemSpacingDecoration(24, LinearLayoutManager.VERTICAL));
        instructionList.setItemAnimator(new DefaultItemAnimator());
        instructionList.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        instructionAdapter = new InstructionAdapter(context, instructions);
        instructionList.setAdapter(instructionAdapter);

        // The close icon only dismisses the sheet, while the done button also leaves the current
        // activity.
        closeButton.setOnClickListener(v -> dismiss());
        doneButton.setOnClickListener(v -> {
            Intent i = new Intent(context, DashboardActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("oStartJourneyDetails", journeyDetails);
            // The dashboard gets OPENING when the opening images are not yet uploaded, and GSO
            // otherwise.
            b.putString("Status", !journeyDetails.isOpeningImagesUpload ? "OPENING" : "GSO");
            i.putExtras(b);
            // These flags clear the existing task so the dashboard starts as the root of a new
            // one.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            // The fade is applied right after startActivity so it replaces the default transition
            // for this switch.
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            dismiss();
            // The host activity is finished after the sheet is dismissed, so going back does not
            // return to it.
            getActivity().finish();
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so DialogStyle takes effect.
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("oStartJourneyDetails")) {
                journeyDetails = (JourneyDetails) arguments.getSerializable("oStartJourneyDetails");
            }
            if (arguments.containsKey("lstCorporateInstruction")) {
                instructions.addAll((Collection<String>) arguments.getSerializable("lstCorporateInstruction"));
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_sheet_instructions, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

}
