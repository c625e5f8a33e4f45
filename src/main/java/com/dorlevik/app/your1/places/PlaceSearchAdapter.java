/*
 * Shows place autocomplete suggestions in a RecyclerView and reports which one the user picks. The
 * Filter's performFiltering runs on a worker thread and calls fetchPredictions, which blocks on a
 * Places autocomplete request limited to a country code read from shared preferences;
 * publishResults then swaps in the new list and redraws. The shared predictions list drives row
 * count, binding and clicks, and one extra row always follows the predictions. Binding or clicking
 * that extra row goes through the IndexOutOfBoundsException path. Clicking a prediction row
 * fetches its place details and hands them, with the row's texts, to the listener given to
 * setListener.
 */
package com.dorlevik.app.your1.places;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlevik.app.your1.R;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlaceSearchAdapter extends RecyclerView.Adapter<PlaceSearchAdapter.PlaceViewHolder> implements Filterable {


        /**
         * Replaced as a whole by publishResults and never changed in place; getItemCount, binding
         * and clicks all index into it.
         */
        private ArrayList<PlaceResult> predictions = new ArrayList<>();
        private Context context;
        private PlaceSelectionListener listener;
        /**
         * Passed to the prediction text getters, but toString drops the spans, so the rows receive
         * plain strings.
         */
        private CharacterStyle boldStyle;
        private CharacterStyle plainStyle;
        /**
         * Created once in the constructor and used both for autocomplete queries and for fetching
         * details of a clicked place.
         */
        private final PlacesClient placesClient;

        /**
         * Opened in private mode in the constructor; fetchPredictions reads the country code key
         * from it.
         */
        static String prefsName = "My_numbers";  // shared prefs file name
        SharedPreferences prefs;


    /**
     * Each call builds a new Filter that keeps no state of its own; results go straight into the
     * adapter's predictions field.
     */
    @Override
    public Filter getFilter() {
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    if(constraint!=null) {

                        // The fetched list is swapped in by publishResults. A null constraint leaves
                        // the previous list in place and returns a count of 0.
                        ArrayList<PlaceResult> fetched = fetchPredictions(constraint);

                        if (fetched != null) {
                            results.values = fetched;
                            results.count = fetched.size();
                        }

                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A result without values (null constraint) skips the refresh. An empty list
                    // is swapped in and redrawn like any other result.
                    if(results!=null && results.values!=null){
                        // values is only ever set to the ArrayList built by fetchPredictions, so
                        // the cast matches.
                        predictions = (ArrayList<PlaceResult>) results.values;
                        // A full refresh is used because the whole list is replaced; the row count
                        // becomes the new size plus the extra map row.
                        notifyDataSetChanged();
                    }
                }
            };

    }


    /**
     * Always returns a list, never null: on failure, timeout or interruption the list is empty, so
     * publishResults clears the rows down to the map row. Example: the query "par" with three
     * predictions yields three PlaceResults and four rows.
     */
    private ArrayList<PlaceResult> fetchPredictions(CharSequence constraint) {

        Log.i("SEARCH_ getPredictions",""+constraint);
        ArrayList<PlaceResult> resultList = new ArrayList<>();
        // A new session token is made for each query, so every search is its own session.
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

        // Read on every query, so a changed country setting applies to the next search; the
        // literal default is used when the key is absent.
        String CC = prefs.getString("CCStr", "IN");

        Log.i("PAFFlags_","Autocomplete adapter CC: "+CC);

        FindAutocompletePredictionsRequest request =  FindAutocompletePredictionsRequest.builder().setCountry(CC).setSessionToken(token).setQuery(constraint.toString()).build();
        Task<FindAutocompletePredictionsResponse> res = placesClient.findAutocompletePredictions(request);

        // blocks the filter's worker thread until the predictions arrive
        try {
            // Tasks.await throws when the task fails or the wait ends; the catch only logs, and
            // res.isSuccessful() below decides between results and an empty list.
            Tasks.await(res, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
                    Log.i("SEARCH_ Exception e", "" + e.toString());
        }

        if (res.isSuccessful()) {
            FindAutocompletePredictionsResponse findAutocompletePredictionsResponse = res.getResult();

            if (findAutocompletePredictionsResponse!= null) {
                for (AutocompletePrediction prediction : findAutocompletePredictionsResponse.getAutocompletePredictions()) {
                    Log.i("SEARCH_ getPlaceId",prediction.getPlaceId());
                    resultList.add(new PlaceResult(prediction.getPlaceId(),
                                                   prediction.getPrimaryText(plainStyle).toString(),
                                                   prediction.getFullText(boldStyle).toString()));
                }
            }

        } else {
                Log.i("SEARCH_ ", "FAILED");
        }
        return resultList;

    }

    // one extra row at the end for "Set location on map"
    @Override
    public int getItemCount() {
        Log.i("SEARCH_ size",""+predictions.size());
        // Example: three predictions give four rows; positions 0 to 2 show predictions and
        // position 3 is the map row.
        return predictions.size()+1;
    }

    /**
     * For the last position, predictions.get throws IndexOutOfBoundsException and the catch draws
     * the map row instead. Both branches set visibility and icon explicitly because recycled
     * holders may arrive showing the other kind of row.
     */
    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int position) {

        try{
            Log.i("SEARCH_ address", "" + predictions.get(position).fullText);
            Log.i("SEARCH_ area", "" + predictions.get(position).primaryText);
        holder.addressView.setVisibility(View.VISIBLE);
        holder.iconView.setImageResource(R.drawable.placeholder_silver);
        holder.areaView.setText(predictions.get(position).primaryText);
        holder.addressView.setText(predictions.get(position).fullText);
    }


    catch(Exception e){
        holder.areaView.setText("Set location on map");
        holder.addressView.setVisibility(View.GONE);
        holder.iconView.setImageResource(R.drawable.pin_silver);
    }  }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.place_recycler_item_layout, parent, false);

        return new PlaceViewHolder(view);
    }


    /**
     * Must be set before the user clicks, since both the place callback and the map-row path call
     * it without a null check.
     */
    public void setListener(PlaceSelectionListener listener) {

        this.listener = listener;
    }

    /**
     * Places.createClient needs the Places SDK to have been initialized before this constructor
     * runs.
     */
    public PlaceSearchAdapter(Context context) {
        this.context = context;
        boldStyle = new StyleSpan(Typeface.BOLD);
        plainStyle = new StyleSpan(Typeface.NORMAL);
        placesClient = Places.createClient(context);
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }


    /**
     * Gets the fetched Place plus the row's texts, or a null place with "show_map" for both
     * strings when the extra row is clicked.
     */
    public interface PlaceSelectionListener {
        void onPlaceSelected(Place place, String area, String address);
    }


    /**
     * Inner class that holds the place id and both texts as plain strings; toString gives the
     * primary text.
     */
    public class PlaceResult {
        public CharSequence placeId;
        public CharSequence primaryText;
        public CharSequence fullText;


        PlaceResult(CharSequence placeId, CharSequence primaryText, CharSequence fullText) {
            this.placeId = placeId;
            this.primaryText = primaryText;
            this.fullText = fullText;
        }

        @Override
        public String toString() {
            return primaryText.toString();
        }
    }



    /**
     * The whole item view is the click target, registered in the constructor.
     */
    public class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private ImageView iconView;
        private TextView areaView;
        private TextView addressView;


        PlaceViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.place_icon);
            areaView = (TextView) itemView.findViewById(R.id.place_area);
            addressView = (TextView) itemView.findViewById(R.id.place_address);
            LinearLayout idMainLayOut = (LinearLayout) itemView.findViewById(R.id.place_item_view);               // id of main lay-out
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            try {

                // NO_POSITION occurs while the holder's position is unknown, for example during a
                // pending data change; the click is dropped then.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // For the extra last row this throws IndexOutOfBoundsException and control jumps
                // to the map catch below.
                final PlaceResult place = predictions.get(getAdapterPosition());
                // view is the item view itself, so details are fetched only when that view's id is
                // place_item_view; any other id does nothing.
                switch (view.getId()) {
                    case R.id.place_item_view:

                        // Only id, name, coordinates and address are requested, so other Place
                        // getters on the result return no data.
                        FetchPlaceRequest fetchPlaceRequest =
                                FetchPlaceRequest.builder(String.valueOf(place.placeId),
                                        java.util.Arrays.asList(
                                                Place.Field.ID,
                                                Place.Field.NAME,
                                                Place.Field.LAT_LNG,
                                                Place.Field.ADDRESS))
                                        .build();


                        // The callback runs later and asynchronously; the captured final place
                        // keeps the reported texts tied to the row that was clicked, even if the
                        // list is swapped meanwhile.
                        placesClient.fetchPlace(fetchPlaceRequest).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                                    @Override
                                    public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                                        Place placeLatLng = fetchPlaceResponse.getPlace();
                                        // Area and address are read from the clicked PlaceResult,
                                        // not from the holder's views.
                                        String area = place.primaryText.toString();
                                        String address = place.fullText.toString();
                                        listener.onPlaceSelected(placeLatLng, area, address);
                                    }
                                }).
                                addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception exception) {
                                        // Only ApiException failures show a toast with the
                                        // message; other failures give no visible feedback.
                                        if (exception instanceof ApiException) {
                                            Toast.makeText(context, "" + exception.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                        break;
                }

            } catch (IndexOutOfBoundsException e) {
                // the extra last row has no prediction: ask to pick the location on the map
                listener.onPlaceSelected(null, "show_map", "show_map");
            } catch (Exception e) {
                // Any other error during the click is logged and the click is ignored.
                Log.i("SEARCH_ click Exception", "" + e.toString());
            }
        }

    }

}
