// Left out of the build (see README): the inline adapters of STV_MySubs_Activity's first part, as the
// first commit has them. They open STV_Home_ShapedActivity and read STV_Home_Model getters
// (getMedialink, getExpress, getInfo) and STV_MySubs_Model.getDp, which nothing in the tree has.
// STV_MySubs_Activity.loadHomeList and setupMySubsList show the lists with VideoAdapter and
// SubscriptionAdapter instead.
class STV_MySubs_Activity {
    void loadHomeList() {
        homeAdapter = new FirebaseRecyclerAdapter<STV_Home_Model, VideoViewHolder>(homeOptions) {
            @NonNull
            @Override
            public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new VideoViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.op_competition_list_display, parent, false));
            }

            @Override
            protected void onBindViewHolder(@NonNull final VideoViewHolder holder, final int position,
                                            @NonNull final STV_Home_Model model) {

                // getMedialink() must be a bare video id, because it is inserted into a thumbnail
                // URL path.
                Glide.with(STV_MySubs_Activity.this).load("http://img.youtube.com/vi/" + model.getMedialink() + "/0.jpg")
                        .into(holder.coverImage);

                holder.videoDurationText.setText(model.getExpress());

                // A missing info field shows "No subscribers". Any other value, including "0 View"
                // and "1 View", is shown as stored.
                if (model.getInfo() == null) {
                    holder.viewsCountText.setText("No subscribers");
                } else {
                    if (model.getInfo().equals("0 View") || model.getInfo().equals("1 View")) {
                        holder.viewsCountText.setText(model.getInfo());
                    } else {
                        holder.viewsCountText.setText(model.getInfo());
                    }
                }

                holder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Shared-element transitions need API 21. Older devices get the slide
                        // animation instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            Intent startOneYila_Activity = new Intent(STV_MySubs_Activity.this, STV_Home_ShapedActivity.class);
                            startOneYila_Activity.putExtra("clicked", model.getMedialink());
                            startOneYila_Activity.putExtra("haveData", "yes");

                            // Brings an existing STV_Home_ShapedActivity forward instead of
                            // stacking a new one. In that case the extras arrive through
                            // onNewIntent, not onCreate.
                            startOneYila_Activity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                            Pair[] pairs = new Pair[2];

                            // "coverImage" and "durationText" must equal the transition names on
                            // the matching views in STV_Home_ShapedActivity, or the shared-element
                            // animation does not run.
                            pairs[0] = new Pair<View, String>(holder.coverImage, "coverImage");
                            pairs[1] = new Pair<View, String>(holder.videoDurationText, "durationText");

                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(STV_MySubs_Activity.this, pairs);
                            startActivity(startOneYila_Activity, options.toBundle());

                        } else {

                            vibrateShort();
                            Intent startOneYila_Activity = new Intent(STV_MySubs_Activity.this, STV_Home_ShapedActivity.class);
                            startOneYila_Activity.putExtra("clicked", model.getMedialink());
                            startOneYila_Activity.putExtra("haveData", "yes");
                            startOneYila_Activity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(startOneYila_Activity);

                            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out);

                        }

                    }
                });
            }

        };
    }

    void setupMySubsList() {
        subsAdapter = new FirebaseRecyclerAdapter<STV_MySubs_Model, SubViewHolder>(options) {
            @NonNull
            @Override
            public SubViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new SubViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listdisplay_mysubs, parent, false));
            }

            @Override
            protected void onBindViewHolder(@NonNull final SubViewHolder subViewHolder, final int position, @NonNull final STV_MySubs_Model model) {

                // getDp() must be non-null because Uri.parse throws on null. The placeholder
                // covers only loading time and failed loads.
                Glide.with(STV_MySubs_Activity.this).load(Uri.parse(model.getDp())).placeholder(R.drawable.user).into(subViewHolder.subImage);

                subViewHolder.subText.setText(model.getName());

            }



        };

        listRecycler.setAdapter(subsAdapter);
        subsAdapter.startListening();
    }
}
