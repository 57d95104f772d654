/*
 * Shows each string of a list as one row_rv_instruction row. The view holder finds the single text
 * view once for each inflated row. onBindViewHolder writes the string at that position into it
 * through LogHelper.setTextWithLabel, and getItemCount is the list's size.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import common.util.LogHelper;

import in.fenbenix.R;

import java.util.ArrayList;

public class InstructionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<String> instructions;

    public InstructionAdapter(Context context, ArrayList<String> instructions) {
        this.context = context;
        this.instructions = instructions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_rv_instruction, parent, false);
        return new InstructionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InstructionViewHolder vh = (InstructionViewHolder) holder;
        String instruction = instructions.get(position);
        // An empty StringBuilder is passed as the label, whereas the other adapters here pass " "
        // or ": ", so the instruction text gets no prefix from this call.
        LogHelper.setTextWithLabel(new StringBuilder(""), instruction, vh.instructionText);
    }

    @Override
    public int getItemCount() {
        return instructions.size();
    }

    public class InstructionViewHolder extends RecyclerView.ViewHolder {

        public MaterialTextView instructionText;

        public InstructionViewHolder(View v) {
            super(v);

            instructionText = v.findViewById(R.id.tv_instruction);
        }
    }
}
