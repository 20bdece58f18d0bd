package medicine.medsonway.BusinessObject;

import medicine.medsonway.businessobjects.CommonResponse;

/**
 * Gson model for the reply to choosing the monthly order date: a response status and a message.
 */
public class SetDateForEveryMonthGetterSetter extends CommonResponse {
}
