/*
 * Keys of the error messages; getMessage looks a constant's name up in the bundle named after this
 * enum, and a name missing from the bundle makes getString throw MissingResourceException.
 */
package resto.localization.generated;

import resto.localization.LocalizedMessages;

/**
 * Keys of the server's error messages (bundle RestoServerErrors).
 */
public enum RestoServerErrors implements LocalizedMessages {
    ProductTypeCannotBeChangedAsUsedInPriceLists,
    Sale_cooking_place_not_specified,
    Sale_cooking_place_type_place_is_not_specified_for_section,
    Sale_cooking_place_type_store_not_specified,
    Sale_section_not_specified,
    SalesData_export_not_possible_no_fiscal_payment_type_found,
    SalesData_not_found_by_criteria,
    SalesData_operation_is_not_applicable_for_opened_session,
    SalesData_session_list_is_empty,
    SalesData_sessions_not_found_by_id,
    SalesData_unable_to_apply_plan_amount
}
