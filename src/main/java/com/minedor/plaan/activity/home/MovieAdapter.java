/*
 * Binds movies from a paged source into poster rows, each with an image sized to a column of the
 * parent, a title, a price label and an action icon. The label and icon are picked from the
 * movie's flags, from coming-soon through free, subscription, bought and purchasable down to
 * teaser. Each row and its action view carry their movie as view tags, and the shared buy listener
 * receives the action view. openMovie reads that tag to play the movie, ask the user to verify, or
 * start a credit payment.
 */
package com.minedor.plaan.activity.home;

import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenor.framework.components.adapter.base.DataAdapter;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.image.loader.ImageLoader;
import com.dalvenor.framework.components.source.PagedSource;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.payment.CreditPurchaseHandler;
import com.minedor.plaan.activity.player.MoviePlayerActivity;
import com.minedor.plaan.util.ProgressImageListener;

public class MovieAdapter extends DataAdapter {
	private static final String TAG = MovieAdapter.class.getName();

	/**
	 * When true, every row that is not coming soon hides both its price label and its action icon.
	 */
	private boolean hidePrice = false;
	/**
	 * One listener is shared by all rows, so it tells rows apart only by the Movie in the clicked
	 * view's tag.
	 */
	private final View.OnClickListener buyClickListener;


	/**
	 * Cached under R.id.holder_tag so a recycled row skips its findViewById lookups.
	 */
	private static class ViewHolder {
		ImageView imageView;
		TextView titleView;
		ProgressBar progressBar;
		ImageView actionView;
		TextView priceView;
	}

	@Override
	protected void onRefreshStart() {

	}

	@Override
	protected boolean canContinue() {
		return true;
	}

	@Override
	protected void onRefreshFinish() {

	}


	@Override
	public Object getItem(int position) {
		return getMovie(position);
	}

	public MovieAdapter(PagedSource<Movie> source, ErrorListener errorListener, boolean hidePrice,
		@NonNull View.OnClickListener buyClickListener) {
		super(source, errorListener);
		this.hidePrice = hidePrice;
		this.buyClickListener = buyClickListener;
	}

	public Movie getMovie(int position) {
		return (Movie) getSource().getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder viewHolder;
			Movie movie = ((Movie) getSource().getItem(position));
			if (convertView == null) {
				LayoutInflater inflater =
					LayoutInflater.from(parent.getContext());
				// Inflated against the parent for its layout params but not attached; the list
				// attaches the returned view itself.
				convertView =
					(View) inflater.inflate(R.layout.movie_single_item,
						parent,
						false);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.movie_row_iv);
				viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.movie_row_title);
				viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.movie_row_pb);
				viewHolder.priceView = (TextView) convertView.findViewById(R.id.movie_row_price);
				viewHolder.actionView = (ImageView) convertView.findViewById(R.id.movie_row_action_iv);
				convertView.setTag(R.id.holder_tag, viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(R.id.holder_tag);
			}
			// The row carries its movie under MOVIE_TAG. The action view carries it as its plain
			// tag, which openMovie reads. Both are set first, so a row whose binding fails below
			// still acts on its own movie.
			convertView.setTag(R.id.MOVIE_TAG, movie);

			viewHolder.actionView.setOnClickListener(buyClickListener);
			viewHolder.actionView.setTag(movie);
			// Clears the recycled poster so an old image is not shown while the new one loads.
			viewHolder.imageView.setImageDrawable(null);
			// Coming soon is checked first, so it wins over hidePrice and over every price flag.
			if (movie.isComingSoon()) {
				viewHolder.priceView.setVisibility(View.VISIBLE);
				viewHolder.priceView.setText(R.string.coming_soon);
				viewHolder.actionView.setVisibility(View.INVISIBLE);


			} else if (hidePrice || movie.isSerial()) {
				viewHolder.priceView.setVisibility(View.INVISIBLE);
				viewHolder.actionView.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.priceView.setVisibility(View.VISIBLE);
				viewHolder.actionView.setVisibility(View.VISIBLE);

				if (movie.isFree()) {
					viewHolder.priceView.setText(parent.getContext().getString(R.string.free));
					// A free movie with no stream shows the teaser label and hides the action,
					// even though the play icon is still set on it.
					if (!movie.hasStreamSource()) {
						viewHolder.actionView.setVisibility(View.INVISIBLE);
						viewHolder.priceView.setText(R.string.teaser);
					}
					viewHolder.actionView
						.setImageResource(R.drawable.ic_play_48dp);
				} else if (movie.hasOnlyPaymentFlag32()) {
					viewHolder.priceView.setVisibility(View.VISIBLE);
					viewHolder.priceView.setText(R.string.subscription);
					viewHolder.actionView.setVisibility(View.VISIBLE);
					viewHolder.actionView
						.setImageResource(R.drawable.ic_purchase_48dp);
				} else {

					// A bought package has nothing to play; a bought title plays only if it has a
					// stream source, otherwise it is shown as a teaser.
					if (movie.isBought()) {
						if (movie.isPackage()) {
							viewHolder.priceView.setText(R.string.has_bought);
							viewHolder.actionView.setVisibility(
								View.INVISIBLE);
						} else if (movie.hasStreamSource()) {
							viewHolder.priceView.setText(R.string.has_bought);
							viewHolder.actionView.setImageResource(
								R.drawable.ic_play_48dp);
						} else {
							viewHolder.priceView.setText(R.string.teaser);
							viewHolder.actionView.setVisibility(
								View.INVISIBLE);
						}
					} else if (movie.isPurchasable()) {
						viewHolder.actionView.setVisibility(View.VISIBLE);
						viewHolder.actionView.setImageResource(
							R.drawable.ic_purchase_48dp);
						// The price is divided by 10 before formatting, e.g. 45000 is shown as
						// 4500.
						viewHolder.priceView.setText(
							parent.getContext().getString(R.string.price_holder, movie.getPrice() / 10));
					} else {
						viewHolder.priceView.setText(R.string.teaser);
						viewHolder.actionView.setVisibility(
							View.INVISIBLE);
					}
				}
			}


			RelativeLayout.LayoutParams paramsImageView =
				(RelativeLayout.LayoutParams) viewHolder.imageView
					.getLayoutParams();
			// The small padding is doubled to cover both sides of a column.
			int columnPadding = parent.getContext().getResources()
				.getDimensionPixelSize(
					R.dimen.general_padding_small) * 2;

			int columnWidth = 0;
			// Example: a parent measured at 1080 px in portrait with 8 px padding gives 1080/3 -
			// 16 = 344 px wide and (int)(344 * 1.4) = 481 px high. Before the parent is measured
			// its width is 0, which is why FilmTripleView rebinds after layout.
			if (parent.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				columnWidth =
					(parent.getMeasuredWidth() / 5) - columnPadding;
			} else {
				columnWidth =
					(parent.getMeasuredWidth() / 3) - columnPadding;
			}

			paramsImageView.width = columnWidth;
			paramsImageView.height = (int) (columnWidth * 1.4);

			viewHolder.imageView.setLayoutParams(paramsImageView);
			viewHolder.titleView.setText(movie.getTitle());
			// The image is requested already resized to the poster's size, so the download matches
			// the view.
			ImageLoader.getInstance().displayImage(
				movie.getImage().getResizedUrl(columnWidth, (int) (columnWidth * 1.4)),
				viewHolder.imageView, new ProgressImageListener(viewHolder.progressBar));
			viewHolder.priceView.getLayoutParams().width = columnWidth;
		} catch (Exception e) {
			Log.i(TAG, e.getMessage(), e);
		}
		// convertView is null here only if inflation failed; a blank view is returned then,
		// because the list needs a non-null view.
		if (convertView != null)
			return convertView;
		else
			return new View(parent.getContext());
	}

	/**
	 * The view's tag must be a Movie, as getView puts on each action view. Playback comes first,
	 * for a movie with a stream that is bought or free; otherwise an unverified session gets the
	 * info dialog. A verified user starts payment only for a purchasable movie, and in any other
	 * case nothing happens.
	 */
	public static void openMovie(View v, BaseActivity activity) {
		Movie movie = (Movie)v.getTag();
		if (movie.hasStreamSource() && (movie.isBought() || movie.isFree())) {
			v.getContext().startActivity(
				MoviePlayerActivity.createIntent(v.getContext(), movie));
		} else if (!Session.getInstance().isVerified()) {
			activity.showInfoDialog();
		} else {
			if (movie.isPurchasable())
				new CreditPurchaseHandler(activity)
					.startPayment(movie);
		}
	}
}
