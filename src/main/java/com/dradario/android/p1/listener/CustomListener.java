/*
 * Groups the callback contracts for requests. Each nested interface extends the outer one, so an
 * implementer supplies a type-specific onComplete plus the shared onFailed and
 * onNoConnectionAvailable. Callers pass the nested type that matches the result they expect, and
 * the result arrives as the onComplete argument. Requests with nothing to return use a no-argument
 * onComplete.
 */
package com.dradario.android.p1.listener;

import com.dradario.android.p1.model.BestRoute;
import com.dradario.android.p1.model.BikingTips;
import com.dradario.android.p1.model.Buddy;
import com.dradario.android.p1.model.CheckList;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.model.CouponCode;
import com.dradario.android.p1.model.InvitationRequest;
import com.dradario.android.p1.model.LubeRecommender;
import com.dradario.android.p1.model.NearByBikers;
import com.dradario.android.p1.model.NewsFeedModel;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.model.ServiceOfferText;
import com.dradario.android.p1.model.ThilandBikePoint;
import com.dradario.android.p1.model.Trip;
import com.dradario.android.p1.model.UserTripDetail;
import com.facebook.model.GraphUser;
import com.drarofen.android.sharedlib.model.CustomError;

import java.util.List;

/**
 * Implemented on its own, the outer type offers only the two failure callbacks; the nested types
 * add the success path.
 */
public interface CustomListener {

    //generic request listener
    public interface RequestListener extends CustomListener {
        /**
         * For requests whose success carries no payload.
         */
        public void onComplete();
    }

    //listener for getting news feed
    public interface NewsFeedListener extends CustomListener {
        public void onComplete(List<NewsFeedModel> newsFeedModelList);
    }

    //listener for getting user profile data
    public interface UserProfileListener extends CustomListener {
        public void onComplete(Profile result);
    }
    // for getting clubs
    public interface ClubListener extends CustomListener {
        public void onComplete(Club result);
    }

    /**
     * on complete for the update a club request
     */
    public interface UpdateClubListener extends CustomListener{
        public void onComplete();
    }

    //for getting current trip
    public interface TripListener extends CustomListener {
        public void onComplete(Trip trip);
    }
    //for getting user trips
    public interface GetTripsListener extends CustomListener {
        public void onComplete( List<Trip> trips);
    }
    //for checklist
    public interface CheckListListener extends CustomListener {
        public void onComplete( List<CheckList> objCheckLists);
    }
    /**
     * user profiles data listener
     */
    public interface GetUserProfilesListener extends CustomListener{
        public void onComplete(List<Profile> userProfiles);
    }

    /**
     * for getting best routes
     */
    public interface BestRoutesListener extends CustomListener{
        public void onComplete(List<BestRoute> bestRoutes);
    }
    /**
     * for adding best routes
     */
    public interface AddBestRoutesListener extends CustomListener{
        public void onComplete();
    }
    /*
     * add user coupon code listener
     */
    public interface AddUserCouponListener extends CustomListener{
        public void onComplete();
    }
    /**
     * Delivers a list of clubs, whereas ClubListener delivers a single club.
     */
    public interface GetClubsListener extends CustomListener{
        public void onComplete(List<Club> clubs);
    }
    /*
     * request services offer text content listener
     */
    public interface GetServiceOfferTextListener extends CustomListener{
        public void onComplete(ServiceOfferText _ServiceOfferText);
    }
    /*
     * request User Trip detail
     */
    public interface GetUserTripDetailListener extends CustomListener{
        public void onComplete(UserTripDetail _UserTripDetail);
    }
    /*
     * Invite Buddies
     */
    public interface InviteBuddiesListener extends CustomListener{
        public void onComplete(List<InvitationRequest> invitaionRequests);
    }
    /*
     * nearby bikers listener
     */
    public interface NearbyBikersListener extends CustomListener{
        public void onComplete(List<NearByBikers> result);
    }
    /*
     * get coupon code listener
     */
    public interface GetCouponListener extends CustomListener{
        public void onComplete(CouponCode coupon);
    }
    
    /*
     * get coupon code history listener
     */
    public interface GetCouponCodeHistoryListener extends CustomListener{
        public void onComplete(List<CouponCode> coupons);
    }
    /*
     * coupon expire listener
     */
    public interface CouponExpire extends CustomListener{
        public void onComplete();
    }
    /*
     * request Buddy status
     */
    public interface GetBuddyStatusListener extends CustomListener{
        public void onComplete(Buddy buddy);
    }
    /**
     * The Facebook and sharing listeners signal completion only; FacebookShareListener adds one
     * further outcome.
     */
    public interface FacebookListener extends CustomListener{
        public void onComplete();
    }
    public interface SocialShareListener extends CustomListener{
        public void onComplete();
    }
    public interface FacebookShareListener extends CustomListener{
        public void onComplete();
        /**
         * A second outcome callback, kept apart from both onComplete and onFailed.
         */
        public void onDuplicate();
    }
    /**
     * Get facebook Profile of a Specific User
     *
     */
    public interface GetFacebookProfileListener extends CustomListener{
        public void onComplete(GraphUser graphUser);
    }
    
    /**
     * Carries the same List<BestRoute> payload as BestRoutesListener.
     */
    public interface GetBestRoutesListener extends CustomListener{
        public void onComplete(List<BestRoute> listerner);
    }
    
    public interface FacebookPageContentListener extends CustomListener{
        public void onComplete();
    }
    /**
     * Each of these three listeners delivers a list of its own model type.
     */
    public interface BikePointsListener extends CustomListener{
        public void onComplete(List<ThilandBikePoint> listerner);
    }
    public interface BikeTipsListener  extends CustomListener{
        public void onComplete(List<BikingTips> listerner);
    }

    public interface LubeRecomenderListener extends CustomListener{
        public void onComplete(List<LubeRecommender> listerner);
    }

    /**
     * Completion-only signal for a location update request.
     */
    public interface UpdateMyLocationListener extends CustomListener{
        public void onComplete();
    }

    /**
     * Shared failure path for every nested listener, with the error details carried in a
     * CustomError.
     */
    void onFailed(CustomError customError);

    /**
     * A separate callback, taking no argument, for the case where no connection is available.
     */
    void onNoConnectionAvailable();
}
