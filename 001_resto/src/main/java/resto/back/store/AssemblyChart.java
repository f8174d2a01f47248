/*
 * Holds one dated assembly chart of a product and the strategy by which the product is written off
 * from that date. AssemblyChartDao picks, for a product and a date, the chart with the latest
 * dateFrom not after that date.
 */
package resto.back.store;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;

import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;

/**
 * The assembly chart of a product, valid from its date until the product's next chart.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
public class AssemblyChart extends CachedEntity {
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private Product product;

    private Date dateFrom;

    /**
     * Stored by constant name, so renaming a constant leaves stored rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    private ProductWriteoffStrategy writeoffStrategy;

    /**
     * No-argument constructor for Hibernate, which sets the fields directly.
     */
    protected AssemblyChart() {
    }

    public AssemblyChart(Guid id, @NotNull Product product, @NotNull Date dateFrom, @NotNull ProductWriteoffStrategy writeoffStrategy) {
        super(id);
        this.product = product;
        this.dateFrom = dateFrom;
        this.writeoffStrategy = writeoffStrategy;
    }

    public Product getProduct() {
        return product;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public ProductWriteoffStrategy getWriteoffStrategy() {
        return writeoffStrategy;
    }
}
