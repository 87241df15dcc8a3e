/*
 * Shows one step of an attribute wizard for the category held in Steppers, taking the step index
 * from the c extra (0 when absent). A select-type attribute lists its options; any other type
 * shows a text field and a next button, and numeric input is checked against the attribute's min
 * and max. Each accepted answer is stored in the shared Steppers.selectedAttributes list by
 * moveToNextAttribute, which then opens the next step as a new NextAttribute or, after the last
 * one, AdPreviewActivity. With no category, no attributes or a refernceLink of -1, the activity
 * goes straight to AdPreviewActivity.
 */
package nyx.com.e3laniapplication.activities.details.posts;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nyx.com.e3laniapplication.Adapters.AttributeOptionsAdapter;
import nyx.com.e3laniapplication.Models.AdAttributeNoTransit;
import nyx.com.e3laniapplication.Models.RetrofitModels.CategoryAttribute;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.RootActivity;
import nyx.com.e3laniapplication.helper.HeaderFooterInitializer;
import nyx.com.e3laniapplication.helper.Steppers;

public class NextAttribute extends RootActivity {
    /**
     * Answer for this step; moveToNextAttribute stores whatever it holds, so it must be set first.
     * It is public, so code outside this class can set it.
     */
    public String selectedVal;
    CategoryAttribute attribute;
    /**
     * Index of this step in the category's attribute list.
     */
    public int current;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_attribute);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setHomeButtonEnabled(false);
        // current must lie between 0 and the attribute count minus one, since it indexes the list
        // below.
        current = getIntent().getIntExtra("c",0);
        if (Steppers.category != null) {
            if (Steppers.category.getAttributes() != null && Steppers.category.getAttributes().size() > 0) {
                if(Steppers.refernceLink!=-1) {
                    attribute = Steppers.category.getAttributes().get(current);
                    TextView title = findViewById(R.id.att_title);
                    title.setText(attribute.getName());

                    TextView att_placeholder = findViewById(R.id.att_placeholder);
                    att_placeholder.setText(attribute.getPlaceholder() + " :");
                    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
                    // att_type 0 is select-type, 2 is treated as numeric, and any other value gets
                    // a plain text field.
                    if (attribute.getAtt_type() == 0) {
                        //select-type
                        AttributeOptionsAdapter adapter = new AttributeOptionsAdapter(attribute.getOptions(), this);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
                        recyclerView.setAdapter(adapter);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        EditText text = (EditText) findViewById(R.id.att_text);
                        text.setVisibility(View.VISIBLE);
                        Button button = (Button) findViewById(R.id.att_go_next);
                        button.setVisibility(View.VISIBLE);
                        text.setHint(attribute.getPlaceholder() + "...");
                        if (attribute.getAtt_type() == 2) {
                            //numeric att
                            text.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //get current value
                                selectedVal =  ((EditText) findViewById(R.id.att_text)).getText().toString();
                                // An empty field is refused with a prompt naming the attribute;
                                // input made only of spaces is not empty and passes.
                                if (selectedVal.equals("")) {
                                    Toast.makeText(NextAttribute.this, getString(R.string.enter) + " " + attribute.getName() + " " + getString(R.string.please), Toast.LENGTH_SHORT).show();
                                } else {
                                    if (attribute.getAtt_type() == 2) {
                                        // Text that Integer.parseInt cannot read, including a
                                        // number beyond int range, shows invalid_number and keeps
                                        // the user on this step.
                                        int val = 0;
                                        try {
                                            val = Integer.parseInt(selectedVal);
                                        } catch (Exception e) {
                                            Toast.makeText(NextAttribute.this, R.string.invalid_number, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // The range is inclusive: with min 1 and max 10, 0 and 11
                                        // are refused with a toast, while 1, 5 and 10 advance.
                                        if (val < attribute.getMin())
                                            Toast.makeText(NextAttribute.this, attribute.getName() + getString(R.string.should_not_be_ls_than) + " " + attribute.getMin(),
                                                    Toast.LENGTH_SHORT).show();
                                        else if (val > attribute.getMax())
                                            Toast.makeText(NextAttribute.this, attribute.getName() + getString(R.string.should_not_be_more_than) + " " + attribute.getMax(),
                                                    Toast.LENGTH_SHORT).show();
                                        else {
                                            moveToNextAttribute();
                                        }
                                    } else moveToNextAttribute();
                                }
                            }
                        });

                    }
                }
                else{
                    // A refernceLink of -1 skips attribute entry and goes to the preview, passing
                    // market_id on.
                    Intent intent = new Intent(this, AdPreviewActivity.class);
                    intent.putExtra("market_id",getIntent().getIntExtra("market_id",-1));
                    startActivity(intent);
                    finish();
                }
            }
            else{
                // Same fallback when the category has no attributes.
                Intent intent = new Intent(this, AdPreviewActivity.class);
                intent.putExtra("market_id",getIntent().getIntExtra("market_id",-1));
                startActivity(intent);
                finish();
            }
        }
        else {
            // Same fallback when no category is set.
            Intent intent = new Intent(this, AdPreviewActivity.class);
            intent.putExtra("market_id",getIntent().getIntExtra("market_id",-1));
            startActivity(intent);
            finish(); }
        // Runs on every path, including after finish() was called in a fallback branch.
        HeaderFooterInitializer.inflate(this, false, null);
    }

    /**
     * Upserts the answer keyed by attribute id: the first entry with the same id is replaced, and
     * otherwise a new one is appended, so revisiting a step through Back overwrites the answer
     * instead of duplicating it. Then it advances: with 3 attributes, current 0 and 1 open the
     * next step, and current 2 opens AdPreviewActivity.
     */
    public void moveToNextAttribute() {
        boolean edit = false;
        for (int i = 0; i < Steppers.selectedAttributes.size(); ++i) {
            if (Steppers.selectedAttributes.get(i).getId().equals(attribute.getId())) {
                Steppers.selectedAttributes.set(i, new AdAttributeNoTransit(attribute.getId(), attribute.getName(), selectedVal));
                edit = true;
                break;
            }
        }
        if (!edit)
            Steppers.selectedAttributes.add(new AdAttributeNoTransit(attribute.getId(), attribute.getName(), selectedVal));

        if(current<Steppers.category.getAttributes().size()-1){
            // This step stays on the back stack, so Back returns to it for editing; market_id is
            // forwarded on each hop.
            Intent intent = new Intent(this, NextAttribute.class);
            intent.putExtra("c",current+1);
            intent.putExtra("market_id",getIntent().getIntExtra("market_id",-1));
            startActivity(intent);
        }
        else{
            // Last step: only this screen finishes, and earlier steps remain on the stack.
            Intent intent = new Intent(this, AdPreviewActivity.class);
            intent.putExtra("market_id",getIntent().getIntExtra("market_id",-1));
            startActivity(intent);
            finish();
        }

    }
}
