package medicine.medsonway.BusinessObject;

import medicine.medsonway.businessobjects.Salt;

/**
 * One salt's medical details in the product details reply: the older Salt model under the name
 * that the newer product details model uses.
 */
public class ProductDetailsDataSaltsSetterGetter extends Salt {
}
