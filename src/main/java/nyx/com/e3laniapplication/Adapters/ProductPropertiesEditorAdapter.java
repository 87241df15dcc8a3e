/*
 * Lets the user edit an ad's attributes one row at a time, choosing an input by attribute type:
 * "0" uses a spinner of options, "2" a number field checked against min and max, and any other
 * type a text field. Each row's save button validates its own input and passes the attribute id
 * and value to the activity's updateAttribute together with the post id and the button.
 */
package nyx.com.e3laniapplication.Adapters;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.AdAttributeWithOptions;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.edits.AdEditActivity;

public class ProductPropertiesEditorAdapter extends RecyclerView.Adapter<ProductPropertiesEditorAdapter.MyView> {

    public ArrayList<AdAttributeWithOptions> props;
    AdEditActivity con;
    public ProductPropertiesEditorAdapter(ArrayList<AdAttributeWithOptions> p, AdEditActivity con) {
        props=p;
        this.con=con;
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent,
                                               int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_property_item_editor, parent, false);

        return new MyView(itemView);
    }

    public class MyView extends RecyclerView.ViewHolder {

        public TextView prop_name;
        public Spinner spinner;
        public EditText valedit;
        public Button saveBtn;
        public MyView(View view) {
            super(view);
            prop_name = (TextView) view.findViewById(R.id.prop_name);
            spinner=(Spinner)view.findViewById(R.id.prop_val_spinner);
            valedit=(EditText)view.findViewById(R.id.prop_val_text);
            saveBtn=(Button)view.findViewById(R.id.save_attribute);
        }
    }
/**
 * Passes the button along so the activity can change it while the update is running.
 */
private void saveAttribute(String attId, String val, Button button) {
    con.updateAttribute(attId,val,con.post.getId(),button);


}
    @Override
    public void onBindViewHolder(final MyView holder,
                                 final int position) {


        holder.prop_name.setText(props.get(position).getName());

        // Type "0" fills the spinner from the attribute's options and hides the text field; every
        // other type uses the text field.
        if(props.get(position).getAtt_type().equals("0")) {

            //spinner
            OptionsSpinnerAdapter adp=new OptionsSpinnerAdapter( con, props.get(position).getOptions());
            holder.spinner.setAdapter(adp);
            holder.spinner.setVisibility(View.VISIBLE);
            // The loop runs to the end without breaking, so if several options share the current
            // value, the last match is the one selected.
            for(int i=0;i<props.get(position).getOptions().length;i++){
                if(props.get(position).getOptions()[i].getName().equals(props.get(position).getValue()))
                    holder.spinner.setSelection(i);
            }
            holder.valedit.setVisibility(View.GONE);
        }
        else
        {
            // Rows are recycled, so each bind sets the visibility and input type of its own type.
            holder.spinner.setVisibility(View.GONE);
            holder.valedit.setVisibility(View.VISIBLE);
            holder.valedit.setHint(props.get(position).getPlace_holder());
            // Type "2" gets a numeric keyboard; all others get plain text.
            if(props.get(position).getAtt_type().equals("2"))
                holder.valedit.setInputType(InputType.TYPE_CLASS_NUMBER);
            else
                holder.valedit.setInputType(InputType.TYPE_CLASS_TEXT);

            // Setting the text on each bind replaces any text left over from the row's previous
            // attribute.
            holder.valedit.setText(props.get(position).getValue());
        }

        // The handler reads the current attribute, spinner and text field only when the button is
        // tapped, not when the row is bound.
        holder.saveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //save attribute
                if(props.get(position).getAtt_type().equals("0")) {
                    Toast.makeText(con, R.string.saving, Toast.LENGTH_SHORT).show();
                    // The value sent is the name of the option at the spinner's selected index,
                    // since OptionsSpinnerAdapter's getItem returns only a position.
                    saveAttribute(props.get(position).getId(),props.get(position).getOptions()[holder.spinner.getSelectedItemPosition()].getName(),holder.saveBtn);

                }
                else
                {
                    if(props.get(position).getAtt_type().equals("2"))
                    {
                        //numerical input
                        //check range validity.
                        try{
                            // Any parse failure, whether in the input or in min or max, ends in
                            // the catch below with the invalid-number toast.
                            int value=Integer.parseInt(holder.valedit.getText().toString());
                            // Bounds are inclusive: with min "1" and max "10", 10 is saved while
                            // 15 shows the "more than" message and returns without saving.
                            if(value<Integer.parseInt(props.get(position).getMin()))
                            {
                                Toast.makeText(con, props.get(position).getName()+ " "+con.getString(R.string.should_not_be_ls_than) +" "+ props.get(position).getMin(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            else if(value>Integer.parseInt(props.get(position).getMax()))
                            {
                                Toast.makeText(con, props.get(position).getName()+ " "+con.getString(R.string.should_not_be_more_than) +" "+ props.get(position).getMax(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Toast.makeText(con, R.string.saving, Toast.LENGTH_SHORT).show();
                            // The value is sent as the parsed int turned back into text, so an
                            // entry of "007" is saved as "7".
                            saveAttribute(props.get(position).getId(),value+"",holder.saveBtn);

                        }catch (Exception e){
                            // Catching Exception also covers a null min or max, which
                            // Integer.parseInt rejects.
                            Toast.makeText(con,R.string.invalid_number, Toast.LENGTH_SHORT).show();
                        }

                    }
                    else
                    {

                        //text input
                        String value=holder.valedit.getText().toString().trim();
                        // Because the text is trimmed first, input made only of spaces also counts
                        // as empty; the field gets focus and nothing is saved.
                        if(value.equals("")){
                            Toast.makeText(con, R.string.enter_value_plz, Toast.LENGTH_SHORT).show();

                            holder.valedit.requestFocus();
                            return;
                        }
                        // The trimmed text is what gets saved, not the raw field contents.
                        Toast.makeText(con, " "+con.getString(R.string.saving)+" ", Toast.LENGTH_SHORT).show();
                        saveAttribute(props.get(position).getId(),value,holder.saveBtn);

                    }

                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return props.size();
    }
}
