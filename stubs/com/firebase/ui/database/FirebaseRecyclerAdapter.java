// Stands in for com.firebase.ui.database.FirebaseRecyclerAdapter (FirebaseUI Database): a RecyclerView
// adapter that mirrors a database query's children through child events and notifies the RecyclerView.
package com.firebase.ui.database;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private boolean listening;

    private final ChildEventListener rows = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            int at = indexAfter(previousChildName);
            snapshots.add(at, snapshot);
            notifyItemInserted(at);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            int at = indexOf(snapshot.getKey());
            snapshots.set(at, snapshot);
            notifyItemChanged(at);
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            int at = indexOf(snapshot.getKey());
            snapshots.remove(at);
            notifyItemRemoved(at);
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            int from = indexOf(snapshot.getKey());
            snapshots.remove(from);
            int to = indexAfter(previousChildName);
            snapshots.add(to, snapshot);
            notifyItemMoved(from, to);
        }

        // A cancelled query is dropped silently in this stub, while the real FirebaseUI adapter
        // passes the error on to its onError method.
        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    private final ValueEventListener loaded = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            onDataChanged();
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    private int indexOf(String key) {
        for (int i = 0; i < snapshots.size(); i++) if (snapshots.get(i).getKey().equals(key)) return i;
        throw new IllegalArgumentException("Key not found");
    }

    private int indexAfter(String previousChildName) {
        return previousChildName == null ? 0 : indexOf(previousChildName) + 1;
    }

    public void startListening() {
        if (listening) return;
        listening = true;
        options.query.addChildEventListener(rows);
        options.query.addValueEventListener(loaded);
    }

    /** Stops mirroring the query and empties the list; startListening loads it again. */
    public void stopListening() {
        if (!listening) return;
        listening = false;
        options.query.removeEventListener(rows);
        options.query.removeEventListener(loaded);
        snapshots.clear();
        notifyDataSetChanged();
    }

    /** Called once the query's data has been read, first and after each change. */
    public void onDataChanged() {
    }

    public T getItem(int position) {
        return snapshots.get(position).getValue(options.modelClass);
    }

    public DatabaseReference getRef(int position) {
        return snapshots.get(position).getRef();
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
