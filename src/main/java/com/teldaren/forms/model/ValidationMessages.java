/*
 * Maps message keys of the form Owner.name to English message templates, held in two hash maps
 * that the constructor fills once. lookup reads only the general map. lookupForCount tries the
 * singular map when the count is exactly 1, and otherwise, or when no singular form exists, uses
 * the general map. Templates carry placeholders that the caller fills. Most use printf-style
 * specifiers (%s, %d, %f), and a few use numbered braces. Unknown keys give null from both
 * methods.
 */
package com.teldaren.forms.model;

import java.util.HashMap;

final class ValidationMessages implements MessageLookup {
   /**
    * Holds the singular templates, read only by lookupForCount when the count is 1. It has three
    * keys, each of which also appears in messages with plural wording.
    */
   private HashMap singularMessages = new HashMap();
   /**
    * Raw HashMap, so reads cast to String; putting the same key twice would keep the later text.
    */
   private HashMap messages = new HashMap();

   @Override
   public final String lookup(String key) {
      // Never consults the singular map, so a count-sensitive key looked up here always gets its
      // plural text.
      return (String)this.messages.get(key);
   }

   @Override
   public final String lookupForCount(String key, int count) {
      // Only exactly 1 selects the singular form; 0, negative counts and 2 or more get the general
      // text.
      if (count == 1) {
         String singular;
         // A key without a singular entry falls through to the general map even when the count is
         // 1.
         if ((singular = (String)this.singularMessages.get(key)) != null) {
            return singular;
         }
      }

      return (String)this.messages.get(key);
   }

   /**
    * Both maps are private and written only here, so an instance keeps the same texts for its
    * whole life.
    */
   public ValidationMessages() {
      // Keys are matched by exact, case-sensitive string equality, so a caller must use each key
      // letter for letter as written here. The required-value texts for audio, image, video, GPS
      // and pen regions each take a single %s.
      this.messages.put("AudioRegion.valueIsRequired", "Record audio for %s.");
      this.messages.put("CalculationEnvironmentForForm.illegalRegionForCalculations", "Region %s cannot be used in calculations.");
      this.messages.put("CalculationEnvironmentForForm.regionHasNoValue", "Region %s does not have a value.");
      this.messages.put("CalculationEnvironmentForForm.regionNotFound", "Region %s does not exist on the form.");
      this.messages.put("CalculationEnvironmentForForm.regionValueNotNumeric", "Region %s does not have a numeric value.");
      // Two %s arguments fill in order: the second goes after the colon and before the template's
      // closing period.
      this.messages.put("CalculationRegion.cannotCalculate", "Region %s cannot be calculated: %s.");
      this.messages.put("CalculationRegion.invalidFormula", "Invalid formula in region %s: %s.");
      this.messages.put("CalculationRegion.valueIsRequired", "%s has not been calculated");
      this.messages.put("CheckboxRegion.invalidGroup", "Invalid checkbox group.");
      this.messages.put("CheckboxRegion.invalidGroupMsg", "Checkbox region %s belongs to an invalid check group.");
      // Plural wording; the entry below holds the singular. lookupForCount picks the wording from
      // the count it is given, independently of the arguments formatted afterwards. For example,
      // count 1 with the arguments (1, name) yields "You can only select 1 item in" followed by
      // the name.
      this.messages.put("CheckboxRegion.selectLimit", "You can only select %d items in %s");
      this.singularMessages.put("CheckboxRegion.selectLimit", "You can only select %d item in %s");
      this.messages.put("CheckboxRegion.valueIsRequired", "You must select %s.");
      // Same plural and singular pairing as selectLimit, and selectExactly below follows it too.
      this.messages.put("CheckGroupInfo.selectAtLeast", "Select at least %d items in %s");
      this.singularMessages.put("CheckGroupInfo.selectAtLeast", "Select at least %d item in %s");
      this.messages.put("CheckGroupInfo.selectExactly", "Select %d items in %s");
      this.singularMessages.put("CheckGroupInfo.selectExactly", "Select %d item in %s");
      // selectFewerThan and selectRange have no singular entry, so lookupForCount returns their
      // plural text for every count, including 1. selectRange takes two %d values and then %s.
      this.messages.put("CheckGroupInfo.selectFewerThan", "Select fewer than %d items in %s");
      this.messages.put("CheckGroupInfo.selectRange", "Select from %d to %d items in %s");
      // Argument order is %s then %d. In printf-style formatting, a string given for %d is
      // rejected with an exception, so the page number must come second.
      this.messages.put("DatasourceRegion.cannotOverride", "You cannot override the value of datasource region %s on page %d");
      this.messages.put("DatasourceRegion.mustUseValueFromList", "You must use a value from the list in datasource region %s on page %d");
      this.messages.put("DatasourceRegion.nonexistentParameterRegion", "Region %s references nonexistent region %s as a datasource parameter.");
      this.messages.put("DSEmbeddedMap.valueNotRecognized", "The value '%s' is not recognized");
      this.messages.put("EmailRegion.invalidEmailAddress", "The value is not a valid e-mail address");
      this.messages.put("FormAction.firstVisiblePage", "This is the first visible page.");
      this.messages.put("FormAction.lastVisiblePage", "This is the last visible form page.");
      this.messages.put("FormAction.pageNotFound", "The form does not contain user page number %d");
      this.messages.put("FormulaNode.functionAbsParameterMismatch", "Function ABS requires exactly 1 parameter.");
      this.messages.put("FormulaNode.functionIfParameterMismatch", "Function IF requires exactly 3 parameters.");
      this.messages.put("FormulaNode.invalidBinaryOperator", "Invalid binary operator %s.");
      this.messages.put("FormulaNode.invalidUnaryOperator", "Invalid unary operator %s.");
      this.messages.put("FormulaNode.unknownFunction", "Unknown function name %s.");
      // Uses numbered braces, not printf specifiers, and puts argument 2 before argument 1.
      // Argument 0 is not referenced, so it does not appear in the text: the arguments (x, 7,
      // "Unexpected token") give "Unexpected token at col 7".
      this.messages.put("FormulaUtil.errorMessageFormat", "{2} at col {1}");
      this.messages.put("GpsRegion.valueIsRequired", "No coordinate recorded for %s.");
      this.messages.put("HostVfsRoot.invalidResourceName", "Invalid resource name.");
      this.messages.put("ImageRegion.valueIsRequired", "Take a picture for %s.");
      this.messages.put("LocalFileList.dataFileNotFound", "The data file at %s was not found.");
      this.messages.put("LocalFileList.filePathIsNull", "The datasource is not properly configured (FilePath is null)");
      // LocalFileList and LocalFileMap keep separate keys for matching texts, so editing one text
      // leaves the other unchanged.
      this.messages.put("LocalFileMap.dataFileNotFound", "The data file at %s was not found.");
      this.messages.put("LocalFileMap.filePathIsNull", "The datasource is not properly configured (FilePath is null).");
      this.messages.put("LocalFileMap.valueNotFound", "The value '%s' does not exist in the map data file %s");
      this.messages.put("MirrorRegion.inputRegionNotFound", "Mirror region %s references nonexistent region %s.");
      this.messages.put("MirrorRegion.noInputRegion", "Mirror region %s does not specify an input region.");
      this.messages.put("PenRegion.valueIsRequired", "You must write in the %s field.");
      // The three PreFillData texts each take a single %d.
      this.messages.put("PreFillData.illegalQuoteChar", "Quote character must be escaped or end of line at line %d");
      this.messages.put("PreFillData.invalidSyntax", "Invalid PreFill flat-file syntax at line %d");
      this.messages.put("PreFillData.unexpectedEof", "Unexpected end of file on line %d");
      this.messages.put("ProcessPayment.authCodeRegionRequried", "The AuthCodeRegion region is required and must be a label region.");
      this.messages.put("ProcessPayment.paymentAlreadyProcessed", "This payment has already been processed.");
      this.messages.put("Region.locked", "Region %s is locked and cannot be changed.");
      this.messages.put("ScalarRegion.notRecognziedDateFormat", "This is not a recognized date format.");
      this.messages.put("ScalarRegion.valueIsNotValidInteger", "The value is not a valid integer");
      this.messages.put("ScalarRegion.valueIsNotValidNumber", "The value is not a valid number");
      this.messages.put("ScalarRegion.valueIsRequired", "Enter a value for %s on page %d.");
      this.messages.put("ScalarRegion.valueIsTooLong", "The value is too long for this region");
      // Both boundary texts insert the limit through %s, so the caller turns it into text first.
      this.messages.put("ScalarRegion.valueTooEarly", "The value must be %s or later");
      // %f prints six decimals by default, so a limit of 10.0 shows as 10.000000. It needs a
      // floating-point argument; an Integer is rejected.
      this.messages.put("ScalarRegion.valueTooHigh", "%s cannot take values greater than %f");
      this.messages.put("ScalarRegion.valueTooLate", "The value must be %s or earlier");
      this.messages.put("ScalarRegion.valueTooLow", "%s cannot take values less than %f");
      // The Script.* texts use numbered braces, which a printf-style formatter leaves unchanged,
      // so they need brace-style formatting with the value as argument 0.
      this.messages.put("Script.propertyOrMethodNotAvailable", "Property or method not available in {0}.");
      this.messages.put("Script.regionLocked", "Region {0} is locked.");
      this.messages.put("ScriptForm.pageAlreadyOwned", "The page already belongs to a form.");
      this.messages.put("ScriptForm.pageCannotBeNull", "Page parameter cannot be null.");
      this.messages.put("ScriptForm.pageParameterIncorrect", "Page parameter is not the correct type.");
      this.messages.put("ScriptHost.scriptingNotAvailable", "Scripting is not available.");
      this.messages.put("ScriptPage.cannotSetVisibilityForPageWithoutLayout", "Cannot set visibility of a page with no layout information.");
      this.messages.put("ScriptPage.cannotSetVisibilityWithoutView", "Cannot set visibility of a page when there isn't a view or current layout.");
      // Texts without placeholders, like these, can be shown as returned; the method names and
      // parentheses are literal.
      this.messages.put("ScriptRegion.cannotCallClearImage", "Can only call clearImage() on image regions.");
      this.messages.put("ScriptRegion.cannotCallLoadImage", "Can only call loadImage() on image regions.");
      this.messages.put("ScriptRegion.cannotCallTakeLatestCoordinate", "Can only call takeLatestCoordinate() on GPS regions.");
      this.messages.put("ScriptRegion.cannotClear", "Can only clear strokes from pen regions.");
      this.messages.put("ScriptRegion.checkedNotAvailable", "Checked is not available for this region.");
      this.messages.put("ScriptRegion.hasImageNotAvailable", "HasImage is not available for this region.");
      this.messages.put("ScriptRegion.hasStrokesNotAvailable", "HasStrokes is not available for this region.");
      this.messages.put("ScriptRegion.regionNotDatasource", "Region is not a datasource region.");
      this.messages.put("ScriptRegion.securityPreventsLoadImage", "The configured script security settings do not allow loadImage() to be called.");
      this.messages.put("ScriptRegion.valueCannotBeSet", "Value cannot be set for this region.");
      this.messages.put("ScriptRegion.valueNotAvailable", "Value is not available for this region.");
      this.messages.put("ScriptValidationLog.illegalRegionParameter", "Region parameter is not the correct type.");
      this.messages.put("ScriptValidationLog.mustSpecifyRegion", "Must specify a region that belongs to this form for the error message.");
      this.messages.put("ScriptWebServices.webServiceNotStarted", "Web Service must be started before adding headers or parameters.");
      this.messages.put("SerialNumberFile.notImplemented", "This datasource type is not implemented on this platform.");
      this.messages.put("SqlDatabase.databaseInfoNotFound", "The database named %s was not found in the form.");
      this.messages.put("SqlDatabase.queryInfoNotFound", "The query named %s was not found in the form.");
      this.messages.put("SqlDatabaseInfo.noDbInformation", "Both connectionString and filePath are null for a SQL database info object.");
      this.messages.put("SqlProvider.sqlNotAvailable", "SQL connectivity is not available.");
      // TimeSpanUtil and TimestampUtil each have a formatStringEndsOnEscape key with the same
      // text, and each key is looked up independently.
      this.messages.put("TimeSpanUtil.cannotParse", "The value string could not be parsed to a time span.");
      this.messages.put("TimeSpanUtil.formatStringEndsOnEscape", "Format string ends on an escape character.");
      this.messages.put("TimestampUtil.customSpecifiersUnsupported", "Custom format specifiers are not supported.");
      this.messages.put("TimestampUtil.formatStringEndsOnEscape", "Format string ends on an escape character.");
      this.messages.put("TimestampUtil.unknownFormat", "The input does not match a known date format.");
      this.messages.put("TimestampUtil.valueDoesNotMatchFormat", "The value string does not match the datetime format string.");
      this.messages.put("UniqueIdRegion.requestFailed", "The request for a unique ID failed.");
      this.messages.put("UniqueIdRegion.requestNotCompleted", "The request for a unique ID had not completed when the form was saved.");
      this.messages.put("VideoRegion.valueIsRequired", "Take video for %s.");
      // The VirtualFilePath texts carry no placeholders.
      this.messages.put("VirtualFilePath.couldNotParse", "Could not parse input string as a path string.");
      this.messages.put("VirtualFilePath.invalidRoot", "The root name is not valid.");
      this.messages.put("VirtualFilePath.missingResource", "Path string does not specify a resource.");
      this.messages.put("VirtualFilePath.missingRoot", "Path string does not specify a root and does not have an implicit root.");
      this.messages.put("VirtualFilePath.mustSpecifyPathString", "Must specify a path string.");
      this.messages.put("VirtualFilePath.mustSpecifyResource", "Must specify a resource id.");
      this.messages.put("VirtualFilePath.mustSpecifyRoot", "Must specify a root name.");
      this.messages.put("VirtualFilePath.mustSpecifyTestIdentifier", "Must specify an identifier to test.");
      this.messages.put("VirtualFilePath.mustSpecifyTestResource", "Must specify a resource id to test.");
   }
}
