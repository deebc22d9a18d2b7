/*
 * Holds an immutable record of the push-provider capabilities found on a device: device identity,
 * HMS Core and Push Kit availability, whether the app ID resolved, and which provider was chosen
 * and why. toString prints these fields along with entries that are fixed for every instance: the
 * compiled provider, a googlePlayServicesCode of -1, an FCM-not-packaged reason and two
 * not-exposed region values. hashCode mixes in constant terms for those fixed entries, while
 * equals compares only the fields. The three stay consistent because the fixed entries never
 * differ between instances.
 */
package app.fenrerix.nativecall;

public final class CapabilitySnapshot {
   public final boolean providerConfigured;
   public final String manufacturer;
   public final String brand;
   public final String model;
   public final boolean huaweiFamilyDevice;
   public final boolean hmsCoreInstalled;
   /**
    * Stored and printed as the raw integer it was created with; nothing here maps it to a name.
    */
   public final int hmsAvailabilityCode;
   public final boolean pushKitAvailable;
   public final boolean appIdResolved;
   public final String selectedProvider;
   public final String selectionReason;
   public final String systemDisplay;
   public final String androidRelease;
   public final String hmsProjectRef;
   public final String agcRegion;

   /**
    * Only manufacturer, brand, model, systemDisplay and androidRelease are rejected when null.
    * hashCode and equals call methods directly on selectedProvider, selectionReason, hmsProjectRef
    * and agcRegion, so either method throws if one of those four is null.
    */
   public CapabilitySnapshot(boolean providerConfigured, String manufacturer, String brand, String model, boolean huaweiFamilyDevice, boolean hmsCoreInstalled, int hmsAvailabilityCode, boolean pushKitAvailable, boolean appIdResolved, String selectedProvider, String selectionReason, String systemDisplay, String androidRelease, String hmsProjectRef, String agcRegion) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(manufacturer, "manufacturer");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(brand, "brand");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(model, "model");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(systemDisplay, "systemDisplay");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(androidRelease, "androidRelease");
      this.providerConfigured = providerConfigured;
      this.manufacturer = manufacturer;
      this.brand = brand;
      this.model = model;
      this.huaweiFamilyDevice = huaweiFamilyDevice;
      this.hmsCoreInstalled = hmsCoreInstalled;
      this.hmsAvailabilityCode = hmsAvailabilityCode;
      this.pushKitAvailable = pushKitAvailable;
      this.appIdResolved = appIdResolved;
      this.selectedProvider = selectedProvider;
      this.selectionReason = selectionReason;
      this.systemDisplay = systemDisplay;
      this.androidRelease = androidRelease;
      this.hmsProjectRef = hmsProjectRef;
      this.agcRegion = agcRegion;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      // The leading entries are literals, so every snapshot reports the same compiled provider and
      // release channel whatever its fields hold.
      builder.append("FenrerixPushCapabilitySnapshot(compiledProvider=huawei, releaseChannel=huawei_android, providerConfigured=");
      builder.append(this.providerConfigured);
      builder.append(", manufacturer=");
      builder.append(this.manufacturer);
      builder.append(", brand=");
      builder.append(this.brand);
      builder.append(", model=");
      builder.append(this.model);
      // googlePlayServicesCode is always printed as -1; no field backs it.
      builder.append(", googlePlayServicesCode=-1, huaweiFamilyDevice=");
      builder.append(this.huaweiFamilyDevice);
      builder.append(", hmsCoreInstalled=");
      builder.append(this.hmsCoreInstalled);
      builder.append(", hmsAvailabilityCode=");
      builder.append(this.hmsAvailabilityCode);
      builder.append(", pushKitAvailable=");
      builder.append(this.pushKitAvailable);
      builder.append(", appIdResolved=");
      builder.append(this.appIdResolved);
      builder.append(", selectedProvider=");
      builder.append(this.selectedProvider);
      builder.append(", selectionReason=");
      builder.append(this.selectionReason);
      builder.append(", otherProviderDisabledReason=");
      builder.append("fcm_not_packaged_in_huawei_android");
      builder.append(", systemDisplay=");
      builder.append(this.systemDisplay);
      builder.append(", androidRelease=");
      builder.append(this.androidRelease);
      builder.append(", hmsProjectRef=");
      builder.append(this.hmsProjectRef);
      builder.append(", agcRegion=");
      builder.append(this.agcRegion);
      // tokenRegion and dataProcessingLocation are fixed strings, not values read from the device.
      builder.append(", tokenRegion=");
      builder.append("not_exposed_by_hms_sdk");
      builder.append(", dataProcessingLocation=");
      builder.append("agc_console_not_exposed_by_hms_sdk");
      builder.append(')');
      return builder.toString();
   }

   @Override
   public final int hashCode() {
      // The constant terms cover the fixed values that toString() prints.
      int result = (2043485936 + Boolean.hashCode(this.providerConfigured)) * 31;
      // Each step adds one field's hash and multiplies by 31, in the order toString prints them.
      // int overflow wraps, which does no harm to a hash.
      result = (result + this.manufacturer.hashCode()) * 31;
      result = (result + this.brand.hashCode()) * 31;
      result = (result + this.model.hashCode()) * 31;
      // Mixes in -1, the value Integer.hashCode gives for the fixed googlePlayServicesCode of -1,
      // so the hash follows the printed field order.
      result = (result - 1) * 31;
      result = (result + Boolean.hashCode(this.huaweiFamilyDevice)) * 31;
      result = (result + Boolean.hashCode(this.hmsCoreInstalled)) * 31;
      result = (result + this.hmsAvailabilityCode) * 31;
      result = (result + Boolean.hashCode(this.pushKitAvailable)) * 31;
      result = (result + Boolean.hashCode(this.appIdResolved)) * 31;
      result = (result + this.selectedProvider.hashCode()) * 31;
      result = ((this.selectionReason.hashCode() + result) * 31 + 935409931) * 31;
      result = (result + this.systemDisplay.hashCode()) * 31;
      result = (result + this.androidRelease.hashCode()) * 31;
      result = (result + this.hmsProjectRef.hashCode()) * 31;
      return ((this.agcRegion.hashCode() + result) * 31 - 1004552692) * 31 - 397959818;
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof CapabilitySnapshot)) {
         return false;
      } else {
         CapabilitySnapshot other = (CapabilitySnapshot) o;
         // Compares every stored field in declaration order and stops at the first difference. The
         // fixed printed entries need no comparison because they never differ.
         if (this.providerConfigured == other.providerConfigured && kotlin.jvm.internal.Intrinsics.areEqual(this.manufacturer, other.manufacturer) && kotlin.jvm.internal.Intrinsics.areEqual(this.brand, other.brand) && kotlin.jvm.internal.Intrinsics.areEqual(this.model, other.model) && this.huaweiFamilyDevice == other.huaweiFamilyDevice && this.hmsCoreInstalled == other.hmsCoreInstalled && this.hmsAvailabilityCode == other.hmsAvailabilityCode && this.pushKitAvailable == other.pushKitAvailable && this.appIdResolved == other.appIdResolved && this.selectedProvider.equals(other.selectedProvider) && this.selectionReason.equals(other.selectionReason) && kotlin.jvm.internal.Intrinsics.areEqual(this.systemDisplay, other.systemDisplay) && kotlin.jvm.internal.Intrinsics.areEqual(this.androidRelease, other.androidRelease) && this.hmsProjectRef.equals(other.hmsProjectRef) && this.agcRegion.equals(other.agcRegion)) {
            return true;
         } else {
            return false;
         }
      }
   }
}
