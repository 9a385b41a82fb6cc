/*
 * Shows the category tree stored as JSON in the Session index and lets the user drill into
 * subcategories and step back out. makeInitialAdapter builds the top level from the index's
 * "categories" array and keeps a copy of that top level in categoryIndexList as a reference. The
 * CategoryAdapter keeps its own stack of opened categories; myBackFunction pops that stack and
 * uses setShowAllButton to update the header, where the id "-1" stands for all categories. The
 * header's show-all row opens ActivityCatArchive for whichever category setShowAllButton last
 * received.
 */
package com.sytelor.app.charsoogh.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.ActivityCatArchive;
import com.sytelor.app.charsoogh.adapters.CategoryAdapter;
import com.sytelor.app.charsoogh.data.CatDataModel;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {

    ImageView show_all_iv;
    TextView show_all_tv;
    ConstraintLayout show_all_cl;
    RecyclerView category_recycler;
    /**
     * Parsed "categories" array from the session index, reread on every makeInitialAdapter call.
     */
    JSONArray categoryIndex;
    /**
     * Top-level categories built once and kept as the reference for detecting that the list is
     * back at its root.
     */
    List<CatDataModel> categoryIndexList;
    CardView card_back;
    NestedScrollView nested;

    @Override public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        if (getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("en")){
            //set en direction
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(Locale.ENGLISH);
            config.setLocale(Locale.ENGLISH);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }else {
            //set fa direction
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(new Locale("fa"));
            config.setLocale(new Locale("fa"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }



        View view = inflater.inflate(R.layout.fragment_category, container, false);

        show_all_cl = view.findViewById(R.id.show_all_cl);
        show_all_iv = view.findViewById(R.id.show_all_iv);
        show_all_tv = view.findViewById(R.id.show_all_tv);
        card_back = view.findViewById(R.id.card_back);
        category_recycler = view.findViewById(R.id.recycler_category);
        nested = view.findViewById(R.id.nested);

        return view;
    }

    @Override public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter must exist before the header is set, since back navigation later reads the
        // adapter's data and stack.
        makeInitialAdapter();
        setShowAllButton("-1",getString(R.string.show_all_ads_of_cat));
        // Padding is in pixels, not dp.
        show_all_iv.setPadding(8,8,8,8);

    }

    /**
     * Each entry needs "title", "id", "image", "children" and "count"; any missing key or
     * malformed index ends in the catch, leaving the recycler without a new adapter.
     */
    public void makeInitialAdapter(){
        Session session = new Session(getActivity());
        String index = session.getIndex();
        List<CatDataModel> catDataModelArrayList = new ArrayList<>();

        try {
            JSONObject indexObj = new JSONObject(index);
            categoryIndex = indexObj.getJSONArray("categories");
            if (categoryIndexList == null) {
                makeCategoryIndexList();
            }

            for (int i=0; i<categoryIndex.length(); i++) {
                JSONObject indexCatJO = categoryIndex.getJSONObject(i);
                catDataModelArrayList.add(new CatDataModel(indexCatJO.get("title").toString(), indexCatJO.get("id").toString(), indexCatJO.get("image").toString(), indexCatJO.getJSONArray("children"), indexCatJO.get("count").toString()));
            }

            category_recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            CategoryAdapter categoryAdapter = new CategoryAdapter(getActivity(), catDataModelArrayList,CategoryFragment.this);
            // The adapter gets the NestedScrollView that holds the list.
            categoryAdapter.setNested(nested);
            category_recycler.setAdapter(categoryAdapter);
        }catch (Exception e){
        }
    }

    /**
     * Only called while categoryIndexList is null, so the root reference is built from the first
     * index read and not refreshed afterwards.
     */
    private void makeCategoryIndexList() {
        categoryIndexList = new ArrayList<>();
        try {
            for (int i = 0; i < categoryIndex.length(); i++) {
                JSONObject indexCatJO = categoryIndex.getJSONObject(i);
                categoryIndexList.add(new CatDataModel(indexCatJO.get("title").toString(), indexCatJO.get("id").toString(), indexCatJO.get("image").toString(), indexCatJO.getJSONArray("children"), indexCatJO.get("count").toString()));
            }
        } catch (Exception e) {
        }
    }

    /**
     * "-1" means no category chosen: the back card is hidden but keeps its space (INVISIBLE) and
     * loses its listener; any other id shows the back card and a label ending with the title.
     */
    public void setShowAllButton(final String catId, final String title){

        if (catId.equalsIgnoreCase("-1")){
            show_all_tv.setText(getString(R.string.show_all_ads_of_cat));
            card_back.setVisibility(View.INVISIBLE);
            card_back.setOnClickListener(null);
        }else {
            show_all_tv.setText(getString(R.string.show_all_ads_custom_cat)+" "+title);
            card_back.setVisibility(View.VISIBLE);
            card_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myBackFunction();
                }
            });
        }
        // catId and title are captured here, so the show-all row always opens the archive for the
        // category of the latest call.
        show_all_cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ActivityCatArchive.class);
                intent.putExtra("catId", catId);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });

    }

    /**
     * Returns false when the adapter already shows the root list, so nothing was handled;
     * otherwise it steps back one level and returns true.
     */
    public boolean myBackFunction() {

        if (checkCatEquality(((CategoryAdapter) category_recycler.getAdapter()).data, categoryIndexList)) {
            return false;
        }

        if (category_recycler.getAdapter() != null) {
            // When popStack returns false the root list and the all-categories header are
            // restored; otherwise the header follows the last element of the adapter's stack.
            if (!((CategoryAdapter) category_recycler.getAdapter()).popStack()) {
                makeInitialAdapter();
                setShowAllButton("-1",getString(R.string.show_all_ads_of_cat));
            }else {
                List<CatDataModel> mStack =((CategoryAdapter) category_recycler.getAdapter()).stack;
                CatDataModel topP = mStack.get(mStack.size()-1);
                setShowAllButton(topP.id, topP.title);
            }
        }

        return true;
    }

    /**
     * Lists match only with equal sizes and the same ids, compared case-insensitively in the same
     * order; for example ids [1,2] against [2,1] give false.
     */
    boolean checkCatEquality(List<CatDataModel> list1, List<CatDataModel> list2) {
        if (list1.size() != list2.size()) {
            return false;
        } else {
            boolean isTheSame = true;
            for (int i = 0; i < list1.size(); i++) {
                CatDataModel catDataModel = list1.get(i);
                CatDataModel catDataModel2 = list2.get(i);
                if (!catDataModel.id.equalsIgnoreCase(catDataModel2.id))
                    isTheSame = false;
            }
            return isTheSame;
        }
    }

}
