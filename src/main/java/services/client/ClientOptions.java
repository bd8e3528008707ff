/*
 * Immutable option set for the sign-in API whose equality and hash cover all nine fields. Because
 * the constructor stores fixed values, every instance, DEFAULT included, equals every other
 * instance and has the same hash code.
 */
package services.client;

import api.Api;
import common.Objects;

public final class ClientOptions implements Api.ApiOptions {
   /**
    * Built with every flag false and every string and time null, which matches what the
    * constructor stores anyway.
    */
   public static final ClientOptions DEFAULT = new ClientOptions(false, false, (String)null, false, (String)null, (String)null, false, (Long)null, (Long)null, (OptionsMarker)null);
   private final boolean forceRefresh;
   private final boolean offlineAccess;
   private final String accountName;
   private final boolean idTokenRequested;
   private final String serverClientId;
   private final String hostedDomain;
   private final boolean serverAuthRequested;
   private final Long expiryTime;
   private final Long tokenTimeout;

   ClientOptions(boolean forceRefresh, boolean offlineAccess, String accountName, boolean idTokenRequested, String serverClientId, String hostedDomain, boolean serverAuthRequested, Long expiryTime, Long tokenTimeout, OptionsMarker marker) {
      // The arguments are ignored; every instance holds the default values.
      this.forceRefresh = false;
      this.offlineAccess = false;
      this.accountName = null;
      this.idTokenRequested = false;
      this.serverAuthRequested = false;
      this.serverClientId = null;
      this.hostedDomain = null;
      this.expiryTime = null;
      this.tokenTimeout = null;
   }

   @Override
   public final boolean equals(Object o) {
      // The same reference returns true at once; null and any other type fail the instanceof test
      // and return false.
      if (o == this) {
         return true;
      } else if (!(o instanceof ClientOptions)) {
         return false;
      } else {
         boolean ownForceRefresh = this.forceRefresh;
         ClientOptions other = (ClientOptions)o;
         // Compares the nine fields pairwise with Objects.equal, boxing each boolean, and stops at
         // the first mismatch.
         return Objects.equal(Boolean.valueOf(ownForceRefresh), Boolean.valueOf(other.forceRefresh)) && Objects.equal(Boolean.valueOf(this.offlineAccess), Boolean.valueOf(other.offlineAccess)) && Objects.equal(this.accountName, other.accountName) && Objects.equal(Boolean.valueOf(this.idTokenRequested), Boolean.valueOf(other.idTokenRequested)) && Objects.equal(this.serverClientId, other.serverClientId) && Objects.equal(this.hostedDomain, other.hostedDomain) && Objects.equal(Boolean.valueOf(this.serverAuthRequested), Boolean.valueOf(other.serverAuthRequested)) && Objects.equal(this.expiryTime, other.expiryTime) && Objects.equal(this.tokenTimeout, other.tokenTimeout);
      }
   }

   @Override
   public final int hashCode() {
      // Hashes the same nine fields as equals, so equal instances get equal hashes; the field
      // order differs from equals, which does not affect that consistency.
      return Objects.hashCode(Boolean.valueOf(this.forceRefresh), Boolean.valueOf(this.offlineAccess), this.accountName, Boolean.valueOf(this.idTokenRequested), Boolean.valueOf(this.serverAuthRequested), this.serverClientId, this.hostedDomain, this.expiryTime, this.tokenTimeout);
   }
}
